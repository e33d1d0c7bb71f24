/*
 * Form for a weighbridge ticket holding a title, a number, a date, a time, a plate number and
 * three weights, prefilled with number 0001, the current date and time, and "(kg)" placeholders.
 * It shares the Bluetooth port, the printer command object and the executor held in GlobalIO with
 * other screens. The link button closes an open port or opens the printer search screen. The print
 * button copies the field texts on the UI thread, then on the executor checks the printer status,
 * sends the ticket lines, checks again, and posts a success or failure toast back through the
 * handler. Port open and close callbacks are posted through the same handler before the link label
 * is changed.
 */
package com.lvrenyang.ticket;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lvrenyang.connectivity.ActivityConnectBTPrinterBySearch;
import com.lvrenyang.connectivity.GlobalIO;
import com.lvrenyang.io.Pos;
import com.lvrenyang.io.base.BTIO;
import com.lvrenyang.io.base.IOCallBack;
import com.lvrenyang.labelprinter.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;

public class ActivityTicket01 extends Activity implements View.OnClickListener,IOCallBack{

	// global object
	private BTIO bt = GlobalIO.bt;
	/**
	 * Printing checks pos.GetIO() for an open port, while the link button checks bt.
	 */
	private Pos pos = GlobalIO.pos;
	private ExecutorService es = GlobalIO.es;
	/**
	 * Created during construction on the UI thread, so every Runnable posted to it, including
	 * those from executor tasks, runs there.
	 */
	private Handler handler = new Handler();
	private Resources res;
	
	// controls
	private LinearLayout 	llSwitchTemplate;
	private LinearLayout 	llLink;
	private LinearLayout 	llPrint;
	
	// text view
	private TextView tvLink;
	// edit view
	private EditText etTitle;
	private EditText etNo;
	private EditText etDate;
	private EditText etTime;
	private EditText etPlateNumber;
	private EditText etRoughWeight;
	private EditText etTareWeight;
	private EditText etNetWeight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticketactivity_ticket01);
		
		res = getResources();
		
		// get controls
		llSwitchTemplate 	= findViewById(R.id.linearLayoutSwitchTemplate);
		llLink 			 	= findViewById(R.id.linearLayoutLink);
		llPrint 			 	= findViewById(R.id.linearLayoutPrint);
		// set on-click listener
		llSwitchTemplate.setOnClickListener(this);
		llLink.setOnClickListener(this);
		llPrint.setOnClickListener(this);
		
		tvLink		 		= findViewById(R.id.textViewLink);
		etTitle				= findViewById(R.id.editTextTitle);
		etNo				= findViewById(R.id.editTextNo);
		etDate				= findViewById(R.id.editTextDate);
		etTime				= findViewById(R.id.editTextTime);
		etPlateNumber		= findViewById(R.id.editTextPlateNumber);
		etRoughWeight		= findViewById(R.id.editTextRoughWeight);
		etTareWeight		= findViewById(R.id.editTextTareWeight);
		etNetWeight			= findViewById(R.id.editTextNetWeight);
		
		etNo.setText("0001");
		
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd"); 
		SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss"); 
		Date date = new Date(System.currentTimeMillis());
		
		etDate.setText(sdfDate.format(date));
		etTime.setText(sdfTime.format(date));
		
		etRoughWeight.setText("(kg)");
		etTareWeight.setText("(kg)");
		etNetWeight.setText("(kg)");
		
		// With this registered, OnOpen and OnClose update the link label while this form is in front.
		bt.SetCallBack(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The shared port outlives this form, so it lets go of the form until onResume.
		bt.SetCallBack(null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The callback was cleared in onPause, and the port may have opened or closed in the
		// meantime, so the label is refreshed from the current state.
		bt.SetCallBack(this);
		// 更新按钮名
		if (bt.IsOpened()){
			tvLink.setText("断开");
		}else{
			tvLink.setText("连接");
		}
	}

	/**
	 * Left-pads with spaces up to dstlen and returns longer strings unchanged; for example, "0001"
	 * with 11 becomes 7 spaces followed by "0001", which right-aligns every value after its label.
	 */
	private String prefixBlankToSpecifyLength(String src, int dstlen){
    	String dst = src;
    	while (dst.length() < dstlen){
    		dst = ' ' + dst;
    	}
    	return dst;
    }
    
	final public void onClick(View v) {
		switch(v.getId()){
			case R.id.linearLayoutSwitchTemplate:
				startActivity(new Intent(this,ActivityTemplateList.class)); 
				break;
			
			// リンク
			case R.id.linearLayoutLink:
				// The same button toggles the link: it disconnects when the port is open and
				// otherwise opens the search screen to connect.
				if (bt.IsOpened()){
					bt.Close();
				}else{
					startActivity(new Intent(this,ActivityConnectBTPrinterBySearch.class)); 
				}	
				break;
			// 印刷
			case R.id.linearLayoutPrint:
				if (pos.GetIO().IsOpened()){
					// The texts are read here on the UI thread because the views must not be
					// touched from the executor task.
					final String title_str = etTitle.getText().toString();
					final String no_str = etNo.getText().toString();
					final String date_str = etDate.getText().toString();
					final String time_str = etTime.getText().toString();
					final String platenumber_str = etPlateNumber.getText().toString();
					final String roughweight_str = etRoughWeight.getText().toString();
					final String tareweight_str = etTareWeight.getText().toString();
					final String netweight_str = etNetWeight.getText().toString();
					
					es.submit(new Runnable(){
						public void run(){			
							boolean bPrintResult = false;
							byte[] status = new byte[1];
							// If this first status query fails, no ticket data is sent and the
							// failure toast is shown.
							if(pos.POS_QueryStatus(status, 3000, 2)) {
								pos.POS_Reset();
								pos.POS_SetLineHeight(60);
								
								pos.POS_S_Align(1);
								pos.POS_TextOut(title_str+"\r\n", 0, 0, 1, 1, 0, 0);
								
								pos.POS_S_Align(0);
								pos.POS_TextOut("----------------"+"\r\n", 0, 0, 1, 1, 0, 0);
								// Each line is a label followed by the value padded to 11
								// characters, so values of up to 11 characters end at the same
								// column.
								pos.POS_TextOut("序号 "+prefixBlankToSpecifyLength(no_str,11)+"\r\n", 0, 0, 1, 1, 0, 0);
								pos.POS_TextOut("日期 "+prefixBlankToSpecifyLength(date_str,11)+"\r\n", 0, 0, 1, 1, 0, 0);
								pos.POS_TextOut("时间 "+prefixBlankToSpecifyLength(time_str,11)+"\r\n", 0, 0, 1, 1, 0, 0);
								pos.POS_TextOut("车号 "+prefixBlankToSpecifyLength(platenumber_str,11)+"\r\n", 0, 0, 1, 1, 0, 0);
								pos.POS_TextOut("毛重 "+prefixBlankToSpecifyLength(roughweight_str,11)+"\r\n", 0, 0, 1, 1, 0, 0);
								pos.POS_TextOut("皮重 "+prefixBlankToSpecifyLength(tareweight_str,11)+"\r\n", 0, 0, 1, 1, 0, 0);
								pos.POS_TextOut("净重 "+prefixBlankToSpecifyLength(netweight_str,11)+"\r\n", 0, 0, 1, 1, 0, 0);
								pos.POS_TextOut("----------------"+"\r\n", 0, 0, 1, 1, 0, 0);
								pos.POS_FeedLine();
								pos.POS_FeedLine();
								
								// The ticket counts as printed only if the printer still answers this final query.
								bPrintResult = pos.POS_QueryStatus(status, 3000, 2);
							}
							// An effectively final copy lets the posted Runnable read the result.
							final boolean bPrintResult_ = bPrintResult;
							handler.post(new Runnable(){
								@Override
								public void run() {
									Toast.makeText(
										getApplicationContext(), 
										bPrintResult_ 
										? getResources().getString(R.string.printsucceed) 
										: getResources().getString(R.string.printfailed), 
										Toast.LENGTH_SHORT).show();								
								}						
							});
						}
					});
				}else{
					// No task is submitted while the port is closed; the user only sees a toast.
					Toast.makeText(getApplicationContext(), 
						getResources().getString(R.string.printernotconnected), 
						Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
	
	/**
	 * Fired by the port when it opens; the label switch is posted to the handler before the view
	 * is touched.
	 */
	public void OnOpen() {
		handler.post(new Runnable(){
			@Override
			public void run() {
				tvLink.setText("断开");			
			}
		});
	}

	/**
	 * An open failure leaves the label unchanged.
	 */
	public void OnOpenFailed() {
		
	}

	/**
	 * Fired when the port closes, including after the link button calls bt.Close(); the label
	 * switches back to connect.
	 */
	public void OnClose() {
		handler.post(new Runnable(){
			@Override
			public void run() {
				tvLink.setText("连接");			
			}
		});
	}
}
