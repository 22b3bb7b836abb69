package com.atinternet.android.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.util.Linkify;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.atinternet.android.R;
import com.atinternet.android.analyzer.Analyzer;
import com.atinternet.android.buzzwatcher.BuzzWatcher;
import com.atinternet.android.contact.Contact;
import com.atinternet.android.favourites.Favourites;
import com.atinternet.android.observer.Observer;
import com.atinternet.android.webservice.SoapFaultException;
import com.atinternet.android.webservice.noInternetConnectionException;
import com.atinternet.tag.ATParams;
import com.atinternet.tag.ATTag;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.http.client.ClientProtocolException;

public class Home extends ATHomeActivity {


	private static final int NO_PRODUCT_DIALOG = 12;
	
	/*
	 * the value is true if the associated product user can be reach
	 */
	private Boolean _showMobileButton;
	
	/*
	 *  the objects involved in the display of notification
	 */

	private int nbmes=0;
	private NotificationManager _notificationManager;
	
	/*
	 *  some thread
	 */

	private Thread _profileThread;
	private Thread _messageThread;

	private Runnable _rOrientation;
	private Runnable _rUpdateResults;
	private Runnable _rShowError;

	private GridView _grid;
	
	private Handler _handler;
	private String number;
	
	public static ATTag attag = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        
		attag = ATTag.init(this,
        		ATLogin.SUBDOMAIN,
                ATLogin.SITEID,
                ATLogin.SUBSITE,
                ATTag.OfflineMode.OfflineModeRequired);
        attag.setModeDebug(true);
		ATParams atp = new ATParams();
		atp.setPage("Home");
		String numClient=getSharedPreferences("profile", Context.MODE_PRIVATE).getString("numClient","0");
		atp.put("an",numClient);
		atp.xt_sendTag();
		
		_notificationManager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		getUserProfile(getIntent().getExtras());
		// a new login clears the profile: keep the client number that ATLogin has just stored
		getSharedPreferences("profile", MODE_PRIVATE).edit().putString("numClient", numClient).commit();

		getPref();
		setContentView(R.layout.home);
		
		initCaller();
        initHandler();
        
        if (_user.containsNullValue()) {
			loadingDialog();
			requestUserProfile();
		}
        else {
        	_handler.post(_rUpdateResults);
        }
        
        _showMobileButton=_user.getCanAccessToMobile();
        
        ImageAdapter imageAdapter = new ImageAdapter(this);
        imageAdapter.ShowMobileButton=_showMobileButton;
        _grid=(GridView)findViewById(R.id.gridview);
        _grid.setAdapter(imageAdapter);

        GridView disc=(GridView)findViewById(R.id.menu_disconnect);
        Integer[] ressources={new Integer(R.drawable.disconnect)};
        disc.setAdapter(new DisconnectImageAdapter(this,ressources));


        disc.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				 _isDisconnect=true;
				 _notificationManager.cancel(0);
				 clearData();
				 startActivity(new Intent(getApplicationContext(), ATLogin.class)
				 .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));			}
		});
		
		
	}

	
	/**
	 * Intent to go to the analyzer
	 */
	private Intent getAnalyzerIntent(Context p_context) {		
		SharedPreferences pref=getSharedPreferences("analyzer", Context.MODE_PRIVATE);
		pref.edit()
		.putBoolean("newSite",true)
		.putString("site", _user.getDefaultSiteAnalyzer())
		.putString("analysis",_user.getDefaultAnalysis() )
		.putString("metric","0")
		.putString("period",getString(R.string.day) )
        .remove("startdate")
        .remove("enddate")
        .remove("realtime")
		.commit();
		return getUserInfoIntent(p_context, Analyzer.class);
	}
	
	
	/**
	 * Intent to go to mobile
	 */
	private Intent getMobileIntent(Context p_context) {
		SharedPreferences pref=getSharedPreferences("analyzer", Context.MODE_PRIVATE);
		pref.edit()
		.putBoolean("newSite",true)
		.putString("site", _user.getDefaultSiteMobile())
		.putString("analysis",_user.getDefaultAnalysisMobile() )
		.putString("metric","0")
		.putString("period",getString(R.string.day) )
        .remove("startdate")
        .remove("enddate")
        .remove("realtime")
		.commit();
		return getUserInfoIntent(p_context, Analyzer.class);
	}
	
	/**
	 * Intent to go to buzz
	 */
	private Intent getBuzzIntent(Context p_context ) {
		Map<String,?> map;
		SharedPreferences analysis=getSharedPreferences("buzzanalysis", Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editAnalysis=analysis.edit()
		.putString("ak", "True")
		.putString("cat", "0")
		.putString("kw", "0");
		
		map=analysis.getAll();
		for (String key:map.keySet())
			if (key.startsWith("typesource"))
				editAnalysis.remove(key);
		editAnalysis.commit();
		
		SharedPreferences keyword= getSharedPreferences("buzzKeyword", Context.MODE_PRIVATE);
		keyword.edit()
		.putString("category", "0")
		.putString("keyword", "0")
		.putInt("checkedcat", 0)
		.putInt("checkedkey", -1)
		.commit();
		
		SharedPreferences filter= getSharedPreferences("buzzFilter", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit=filter.edit();
		map=filter.getAll();
		for (String key:map.keySet())
			if (key.startsWith("checked"))
				edit.remove(key);
		edit.commit();
				
		return getUserInfoIntent(p_context, BuzzWatcher.class).putExtra("defaultSiteBuzz", _user.getDefaultSiteBuzz());
	}
	
	/**
	 * Get parameters from SharedPreferences
	 */
	private void getPref() {
		SharedPreferences pref=getSharedPreferences("profile",MODE_PRIVATE);
		_user.setDefaultSiteAnalyzer(pref.getString("defaultSite", null));
		_user.setDefaultAnalysis(pref.getString("defaultAnalyse",null));
		_user.setDefaultSiteMobile(pref.getString("defaultSiteMobile", null));
		_user.setDefaultAnalysisMobile(pref.getString("defaultAnalyseMobile",null));
		if (pref.contains("login"))
			_user.setLogin(pref.getString("login",_user.getLogin()));
		if (pref.contains("pwd"))
			_user.setPassword(pref.getString("pwd",_user.getPassword()));
		if (pref.contains("remember"))
			_user.setRemember(pref.getBoolean("remember",_user.getRemember()));
		
		Vector<String[]> sites=new Vector<String[]>();
		String[] s;
		for(int i=0;i<pref.getInt("size",0);i++){
			s=new String[]{pref.getString("buzzsitelabel"+i, ""),pref.getString("buzzsiteid"+i, "")};
			sites.add(s);
		}
		_user.setBuzzSites(sites);
		
		_user.setCanAccessToAnalyzer(pref.getBoolean("isAnalyzer", false));
		_user.setCanAccessToMobile(pref.getBoolean("isMobile", false));
		_user.setCanAccessToObserver(pref.getBoolean("isObs", false));
		_user.setCanAccessToBuzz(pref.getBoolean("isBuzz", false));
		
			
		_user.setDefaultSiteBuzz(pref.getString("defaultSiteBuzz", ""));

	}


	/*
	* Ask preferences to server
	*/
	protected void getUserPreference() throws ClientProtocolException, IOException, noInternetConnectionException, SoapFaultException {
		caller.requestUserProfile();
		HashMap<String, HashMap<String, String>> data = caller.getResponseHandler().getParsedData();

		_dataAccessor.setRawdata(data);

		_user.setDefaultSiteAnalyzer(_dataAccessor.getAttribute("AT_get_UserProfileResult", "defaultSite"));
		_user.setDefaultAnalysis(_dataAccessor.getAttribute("AT_get_UserProfileResult", "defaultAnalyse"));
		_user.setCanAccessToAnalyzer(_dataAccessor.getAttribute("AT_get_UserProfileResult", "isAII").equals("true"));
		_user.setCanAccessToBuzz(data.get("AT_get_UserProfileResult").get("isBuzz").equals("true"));
		_user.setCanAccessToObserver(_dataAccessor.getAttribute("AT_get_UserProfileResult", "isObserver").equals("true"));
		_user.setDefaultObserverMonitorId(_dataAccessor.getAttribute("AT_get_UserProfileResult", "defaultMonitorObs"));
		_user.setDefaultSiteBuzz(_dataAccessor.getAttribute("AT_get_UserProfileResult", "defaultSiteBuzz"));

		_user.setCanAccessToMobile(_dataAccessor.getAttribute("AT_get_UserProfileResult", "isMobile").equals("true"));
		_user.setDefaultSiteMobile(_dataAccessor.getAttribute("AT_get_UserProfileResult", "defaultSiteMobile"));
		_user.setDefaultAnalysisMobile(_dataAccessor.getAttribute("AT_get_UserProfileResult", "defaultAnalyseMobile"));

	}

	@Override
	public void onResume(){
		super.onResume();
		getNewTickets();
	}
	
	
	/**
	 * Get the number of message
	 */
	private void getNewTickets(){

		_messageThread=new Thread(){
			@Override 
			public void run() {
				if (_profileThread!=null)
					while( _profileThread.isAlive()){}
				_handler.post(_rOrientation);



				
			number="0";
			try{
				caller.requestNewTicketsNumber();
				number = getNewMessage(caller.getResponseHandler().getParsedData());		

				
			}catch(SoapFaultException e){
				_dataAccessor.setRawdata(caller.getResponseHandler().getParsedData());
				_error=_dataAccessor.getChar("faultstring");
				_handler.post(_rShowError);
			}
			catch (noInternetConnectionException e) {
				_error=getString(R.string.connection);
				_handler.post(_rShowError);
			} catch (ClientProtocolException e) {
				_error=getString(R.string.connection);
				_handler.post(_rShowError);

			} catch (IOException e) {
				_error=getString(R.string.connection);
				_handler.post(_rShowError);

			}
			_handler.post(new Runnable()
			{
				public void run()
				{

					/*
					 * count the number of unread messages to update the state of the notification in the status bar
					 */

					pushMessage();

				}});
			}};
		_messageThread.start();
		
	}

	protected String getNewMessage(HashMap<String,HashMap<String,String>> parsedData){
		_dataAccessor.setRawdata(parsedData);
		return _dataAccessor.containsKey("AT_get_NewMessageNumberResult")?_dataAccessor.getChar("AT_get_NewMessageNumberResult"):"0";
	}
	
	private void pushMessage(){
		try{
			nbmes=Integer.parseInt(number);}  
		catch (Exception e) {
			nbmes=0;		}
		if(nbmes>0){
			Notification msg =new Notification(R.drawable.iconat,"AT Internet",System.currentTimeMillis());
			msg.setLatestEventInfo(getApplicationContext(),"AT Internet",getString(R.string.notify1)+" "+number+" " +getString(R.string.notify2),PendingIntent.getActivity(this, 0, new Intent(this, Contact.class), 0));
			_notificationManager.notify(0,msg);
		}
	}
	
	/**
	 * Load the user profile from the server in a background thread
	 */
	private void requestUserProfile(){
		_profileThread=new Thread(){
			@Override 
			public void run() {
			try {
				getUserPreference();
				
				if (_user.getCanAccessToBuzz()&&_user.getBuzzSites().isEmpty())
					prepareBuzzWatching();
				_handler.post(_rUpdateResults);
			}
			catch(SoapFaultException e){
				_dataAccessor.setRawdata(caller.getResponseHandler().getParsedData());
				_error=_dataAccessor.getChar("faultstring");
				_handler.post(_rShowError);
			}
			catch (noInternetConnectionException e) {
				_error=getString(R.string.connection);
				_handler.post(_rShowError);
			} catch (ClientProtocolException e) {
				_error=getString(R.string.connection);
				_handler.post(_rShowError);

			} catch (IOException e) {
				_error=getString(R.string.connection);
				_handler.post(_rShowError);

			}
			}
		};
		_profileThread.start();
	}

	protected void initHandler(){
		_handler=new Handler();
		_rUpdateResults=new Runnable() {
			@Override
			public void run() {
				updateResultsInUi();
			}
		};

		_rShowError=new Runnable() {
			@Override
			public void run() {
				showError();
			}
		};
		
		_rOrientation =new Runnable() {
			@Override
			public void run() {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		};
	}


	@Override
	protected void onPause() {
		super.onPause();
		
		if (_profileThread!=null)
			_profileThread.interrupt();
		
		if (_messageThread!=null)
			_messageThread.interrupt();
		
		// after a disconnect the cleared profile stays cleared
		if (_isDisconnect) {
			_isDisconnect=false;
			return;
		}
		
		Vector<String[]> v =_user.getBuzzSites();
		
		SharedPreferences pref=getSharedPreferences("profile",MODE_PRIVATE);
		SharedPreferences.Editor editor=pref.edit();
		editor.putInt("nbmes",nbmes)
		.putString("defaultSite", _user.getDefaultSiteAnalyzer())
		.putString("defaultSiteMobile", _user.getDefaultSiteMobile())
		.putString("defaultSiteBuzz", _user.getDefaultSiteBuzz())
		.putString("defaultAnalyse", _user.getDefaultAnalysis())
		.putString("defaultAnalyseMobile", _user.getDefaultAnalysisMobile())
		.putBoolean("isAnalyzer",_user.getCanAccessToAnalyzer())
		.putBoolean("isMobile",_user.getCanAccessToMobile())
		.putBoolean("isObs",_user.getCanAccessToObserver())
		.putBoolean("isBuzz",_user.getCanAccessToBuzz())
		.putString("pwd",_user.getPassword())
		.putString("login",_user.getLogin()
		);
		
		int j=0;
		for(String[] s:v){
			editor.putString("buzzsiteid"+j, s[1])
			.putString("buzzsitelabel"+j, s[0]);
			j++;
		}
		editor.putInt("size", v.size())
		.commit();

	}

	private void prepareBuzzWatching() throws ClientProtocolException, IOException, noInternetConnectionException, SoapFaultException {

		int sitesCount = caller.requestBuzzSites();
		
		_dataAccessor.setRawdata(caller.getResponseHandler().getParsedData());
		
		Vector<String[]> listSites= new Vector<String[]>();
		String[] site={_dataAccessor.getAttribute("AT_Site", "label"),_dataAccessor.getAttribute("AT_Site", "id")};
		
		listSites.add(site);
		
		for(int i=1;i<=sitesCount;i++){
			String[] site1={_dataAccessor.getAttribute("AT_Site"+i, "label"),_dataAccessor.getAttribute("AT_Site"+i, "id")};
			listSites.add(site1);
		}
		
		_user.setBuzzSites(listSites);		
	}
	
	@Override
	public Dialog onCreateDialog(int id){

		AlertDialog.Builder builder;
		Dialog dialog = null;

		switch (id) {
		case NO_PRODUCT_DIALOG:

			builder= new AlertDialog.Builder(this);

			TextView text  = new TextView(this);
			
			text.setText(R.string.nobuzz);
			
			Linkify.addLinks(text,Linkify.ALL);

			builder.setView(text);


			builder.setTitle(R.string.productcheck);

			builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
				}});

			dialog=builder.create();

			break;

		default:
			break;
		}
		return dialog;
	}

	protected void updateResultsInUi() {
		closeDialog();
		// the profile may have arrived after onCreate built the grid
		_showMobileButton=_user.getCanAccessToMobile();
		((ImageAdapter)_grid.getAdapter()).ShowMobileButton=_showMobileButton;
		((ImageAdapter)_grid.getAdapter()).notifyDataSetChanged();
		_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
			@Override
			public void onItemClick(AdapterView<?> p_parent, View p_view, int p_position,
					long p_id) {
				switch (p_position) {
				case 0:
					clickOnAnalyzerButton(p_view);
					break;
				case 1:
					if(_showMobileButton)
						{clickOnMobileButton(p_view);
	
						}
					else
						{clickOnObserverButton();

				
						}
					break;
				case 2:
					clickOnBuzzButton(p_view);
					break;
					
				case 3:
					if(_showMobileButton)
						{clickOnObserverButton();
						}
					else
						{startActivity(getContactIntent());

						}
					break;
				case 4:
					if(_showMobileButton)
						{
						
						startActivity(getContactIntent());
						}
						else
							{
							
							startActivity(getFavouritesIntent());
							}
					
					break;
				case 5:
					startActivity(getFavouritesIntent());
					break;

				}
			}

			private void clickOnAnalyzerButton(View p_view) {
					if (_user.getCanAccessToAnalyzer()){
						 getSharedPreferences("favourites", MODE_PRIVATE).edit().putInt("favMode", 0).commit();

						startActivity(getAnalyzerIntent(p_view.getContext()));
					}
					else {
						showDialog(NO_PRODUCT_DIALOG);
					}
				}

				private void clickOnMobileButton(View p_view) {
					if (_user.getCanAccessToMobile()){
						getSharedPreferences("favourites", MODE_PRIVATE).edit().putInt("favMode", 1).commit();

						startActivity(getMobileIntent(p_view.getContext()));
					}
					else {
						showDialog(NO_PRODUCT_DIALOG);	
					}
				}

				private void clickOnObserverButton() {
					if (_user.getCanAccessToObserver()){
						String monitorId="";

						SharedPreferences observer= getSharedPreferences("observer",Context.MODE_PRIVATE);

						if( observer.contains("monitorid")){
							monitorId=observer.getString("monitorid", null);
						}

						if(monitorId.equals("")){

							if(_user.getDefaultObserverMonitorId()!=null)
								observer.edit()
								.putString("monitorid", _user.getDefaultObserverMonitorId())
								.commit();
						}
						startActivity(new Intent(getApplicationContext(), Observer.class));
						
					}
					else
					{
						
							showDialog(NO_PRODUCT_DIALOG);
					}
				}
				private void clickOnBuzzButton(View p_view) {
					if (_user.getCanAccessToBuzz()){
						startActivity(getBuzzIntent(p_view.getContext()));
					}
					else {
						showDialog(NO_PRODUCT_DIALOG);
						
					}
				}
			});
	}
	


	/**
	 * Intent to go to the contact panel
	 */
	protected Intent getContactIntent(){
		return new Intent(this,Contact.class);
	}

	/*
	 * Intent to go to the favourites panel
	 */
	protected Intent getFavouritesIntent(){
		 getSharedPreferences("favourites", MODE_PRIVATE).edit().putInt("favMode", 2).commit();
			return getUserInfoIntent(this, Favourites.class);
	}
	}
