package com.atinternet.android.contact;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.atinternet.android.R;
import com.atinternet.android.data.Message;
import com.atinternet.android.data.Ticket;
import com.atinternet.android.home.ATLogin;
import com.atinternet.android.webservice.SoapFaultException;
import com.atinternet.android.webservice.SpecialReponseHandler;
import com.atinternet.android.webservice.noInternetConnectionException;
import com.atinternet.tag.ATParams;
import com.atinternet.tag.ATTag;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import org.apache.http.client.ClientProtocolException;

/**
 * Cette activité représente la boite de messagerie de l'utilisateur.
 * @see android.app.ListActivity 
 *
 */
public class Contact extends ContactActivity {
    /* Tag */
    public static ATTag attag = null;
    
    /* Tickets data */
    private Vector<Ticket>                  _ticketList = new Vector<Ticket>();
    private TicketAdapter                   _ticketAdapter;
    private NotificationManager		    _notificationManager;
    
    /* State */
    private int                             _messageNumber;
    /**
     * Index in _ticketList of the ticket whose dialog was last created. onActivityResult appends
     * the posted reply there.
     */
    private int                             _currentTicket;
    
    /* Data */
    private boolean                         _noData;
    /**
     * True once tickets kept across a rotation were restored. Nothing here resets it.
     */
    private boolean                         _orientationChanged;
    
    /* Handler */
    private Handler                         _handler;
    private Runnable                        _rUpdate;
    private Runnable                        _rShowError;
    private Runnable                        _rOrientation;
    
    /* Threads */
    private Thread                          _thread;

    /**
     * Initialisation de l'activité : Listing des messages de l'utilisateur.
     * 
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// Tag init
	attag = ATTag.init(this, ATLogin.SUBDOMAIN, ATLogin.SITEID, ATLogin.SUBSITE, ATTag.OfflineMode.OfflineModeRequired);
	
	ATParams atp = new ATParams();
	atp.setPage("Messages::List");
	atp.put("an", this.getSharedPreferences("profile", MODE_PRIVATE).getString("numClient", "0"));
	atp.xt_sendTag();

	// Unread count shown in the notification. messageRead decrements it.
	_messageNumber = this.getSharedPreferences("profile", MODE_PRIVATE).getInt("nbmes", 0);
	_notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

	setContentView(R.layout.ticketslist);

	initHandler();

	// Must run in onCreate so that onResume, which follows, already sees the restored tickets and
	// _orientationChanged.
	getStateChangeData();
    }

    /**
     * Lancé à chaque résumer de l'activité, demande
     * au service s'il y a des messages.
     * 
     */
    @Override
    public void onResume() {
	super.onResume();
	
	// Runs on every return to the foreground, so the list is fetched again each time unless
	// tickets were kept from a rotation.
	requestAllTicket();
    }
    
    /**
     * Demande au service web la liste des messages de
     * l'utilisateur, sauf si les données ont été conservées
     * après une rotation de l'écran : dans ce cas, met
     * simplement à jour l'interface.
     *
     */
    private void requestAllTicket() {
	// Set before the request so that getParsedData below reads what this handler parsed.
	_webServiceCaller.setResponseHandler(new SpecialReponseHandler());
	
	if (_orientationChanged && !_ticketList.isEmpty()) {
	    updateResult();
	} else {
	    /* Loading dialog */
	    showLoadingDialog();
	    
	    /* Data thread */
	    _thread = new Thread() {
	        public void run() {
	            // Locks the screen to portrait while the request runs, and updateResult unlocks
	            // it. It is posted so it runs on the UI thread.
	            _handler.post(_rOrientation);
	            try {
		            _webServiceCaller.requestAllTicket();
		            // Parsing runs on this worker thread and replaces _ticketList before _rUpdate
		            // is posted.
		            prepareTicket(_webServiceCaller.getResponseHandler().getParsedData());
	            } catch (SoapFaultException e) {
	        	    _dataAccessor.setRawdata(_webServiceCaller.getResponseHandler().getParsedData());
	        	    _error = _dataAccessor.getChar("faultstring");
	        	    _handler.post(_rShowError);
	            } catch (noInternetConnectionException e) {
	        	    _error = getString(R.string.connection);
	                _handler.post(_rShowError);
	            } catch (ClientProtocolException e) {
	        	    _error = getString(R.string.connection);
	                _handler.post(_rShowError);
	            } catch (IOException e) {
			    _error = getString(R.string.connection);
	        	    _handler.post(_rShowError);
	            }

	            // Posted after an error as well, so the loading dialog is always closed and the
	            // orientation unlocked. Posts run in order, so the error shows first.
	            _handler.post(_rUpdate);
	        }
	    };
	
	    _thread.start();
	}
    }
    
    /**
     * Transforme la Hashmap brute en objet Ticket, utilisé pour recevoir les données
     * 
     * @param parsedData	données brutes issues du handler 
     */
    protected void prepareTicket(HashMap<String, HashMap<String, String>> parsedData) {
	// The first ticket sits under "AT_user_ticket", and further ones under "AT_user_ticket0",
	// "AT_user_ticket1" and so on. Within each ticket, the first message is "AT_user_message" and
	// extra ones are found as "AT_user_message0", "AT_user_message1" and so on.
	_dataAccessor.setRawdata(parsedData);
	_ticketList = new Vector<Ticket>();
	
	Vector<String> path = new Vector<String>();
	// Ticket
	Vector<String> path0 = new Vector<String>();
	// AT_user_ticket
	Vector<String> path1 = new Vector<String>();
	// AT_user_ticket / Messages
	Vector<String> path2 = new Vector<String>();
	// AT_user_ticket / Messages / AT_user_message
	
	if (_dataAccessor.containsKey(path, "AT_user_ticket")) {
	    path0.add("AT_user_ticket");
	    
	    path1.add("AT_user_ticket");
	    path1.add("Messages");
	    
	    path2.add("AT_user_ticket");
	    path2.add("Messages");
	    path2.add("AT_user_message");
	    
	    Ticket t = new Ticket();
	    
	    Vector<Message> messages = new Vector<Message>();
	    t.setMessages(messages);
	    
	    Message m = new Message();
	    m.setId(_dataAccessor.getChar(path2, "Id"));
	    m.setText(_dataAccessor.getChar(path2, "Contenu"));
	    m.setPosition(_dataAccessor.getChar(path2, "Ordre"));
	    m.setSentDate(_dataAccessor.getChar(path2, "DateEnvoi"));
	    m.setReadByClient(_dataAccessor.getChar(path2, "ReadByClient"));
	    m.setState(_dataAccessor.getChar(path2, "Etat"));
	    
	    t.setHasNewMessage(_dataAccessor.getChar(path0, "Has_new_message"));
	    t.setId(m.getId());
	    t.setDate(_dataAccessor.getChar(path2, "DateEnvoi"));
	    t.setTicketId(_dataAccessor.getChar(path0, "Id"));
	    t.add(m);
	    
	    int j;
	    
	    // Extra messages are detected under Messages, but their fields are read from the
	    // AT_user_message node with the index appended, e.g. "Etat0" and "Id0".
	    for (j = 0; _dataAccessor.containsKey(path1, "AT_user_message" + j); j++) {
		m = new Message();
		m.setState(_dataAccessor.getChar(path2, "Etat" + j));
		m.setId(_dataAccessor.getChar(path2, "Id" + j));
		m.setText(_dataAccessor.getChar(path2, "Contenu" + j));
		m.setPosition(_dataAccessor.getChar(path2, "Ordre" + j));
		m.setSentDate(_dataAccessor.getChar(path2, "DateEnvoi" + j));
		m.setReadByClient(_dataAccessor.getChar(path2, "ReadByClient" + j));
		
		t.add(m);
	    }
	    // The last message gives the state of the ticket
	    t.setState(t.getMessages().get(j).getState());
	    
	    // Each ticket goes to the front, so before sorting the list is in reverse read order.
	    _ticketList.add(0, t);
	    
	    int i;
	    
	    for (i = 0; _dataAccessor.containsKey(path, "AT_user_ticket" + i); i++) {
		// Swaps the first path element for the indexed ticket. For i = 0, path0 becomes
		// [AT_user_ticket0] and path2 becomes [AT_user_ticket0, Messages, AT_user_message].
		path0.remove(0);
		path0.add("AT_user_ticket" + i);
		
		path1.remove(0);
		path1.insertElementAt("AT_user_ticket" + i, 0);
		
		path2.remove(0);
		path2.insertElementAt("AT_user_ticket" + i, 0);
		
		t = new Ticket();
		
		messages = new Vector<Message>();
		t.setMessages(messages);
		
		m = new Message();
		m.setState(_dataAccessor.getChar(path2, "Etat"));
		m.setId(_dataAccessor.getChar(path2, "Id"));
		m.setText(_dataAccessor.getChar(path2, "Contenu"));
		m.setPosition(_dataAccessor.getChar(path2, "Ordre"));
		m.setSentDate(_dataAccessor.getChar(path2, "DateEnvoi"));
		m.setReadByClient(_dataAccessor.getChar(path2, "ReadByClient"));
		
		t.setHasNewMessage(_dataAccessor.getChar(path0, "Has_new_message"));
		t.setId(m.getId());
		t.setDate(_dataAccessor.getChar(path2, "DateEnvoi"));
		t.setTicketId(_dataAccessor.getChar(path0, "Id"));
		t.add(m);
		
		for (j = 0; _dataAccessor.containsKey(path1, "AT_user_message" + j); j++) {
		    m = new Message();
		    m.setState(_dataAccessor.getChar(path2, "Etat" + j));
		    m.setId(_dataAccessor.getChar(path2, "Id" + j));
		    m.setText(_dataAccessor.getChar(path2, "Contenu" + j));
		    m.setPosition(_dataAccessor.getChar(path2, "Ordre" + j));
		    m.setSentDate(_dataAccessor.getChar(path2, "DateEnvoi" + j));
		    m.setReadByClient(_dataAccessor.getChar(path2, "ReadByClient" + j));
		    
		    t.add(m);
		}
		
		// The last message gives the state of the ticket
		t.setState(t.getMessages().get(j).getState());
		
		_ticketList.add(0, t);
	    }
	    
	    // The final order comes from Ticket's own ordering.
	    Collections.sort(_ticketList);
	}
	// No ticket at all leaves _ticketList empty, so updateResult shows the noticket toast.
    }
    
    /**
     * Sauvegarde de l'information lors du changement de rotation de l'écran.
     * Sauvegarde avec TicketsStateChangeData.
     * 
     * @see TicketsStateChangeData
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
	// Hands the tickets to the new instance after a rotation so they need not be fetched again.
	TicketsStateChangeData data = new TicketsStateChangeData();
	data.setTickets(_ticketList);
	
	return data;
    }
    
    /**
     * Récupère les données sauvegardées lors d'un changement de rotation de l'écran.
     */
    protected void getStateChangeData() {
	TicketsStateChangeData data = (TicketsStateChangeData) getLastNonConfigurationInstance();
	
	if (data != null) {
	    _orientationChanged = true;
	    _ticketList = data.getTickets();
	}
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	// Tag init
        attag = ATTag.init(this, ATLogin.SUBDOMAIN, ATLogin.SITEID, ATLogin.SUBSITE, ATTag.OfflineMode.OfflineModeRequired);

        ATParams atp = new ATParams();
        atp.setPage("Messages::Details");
        atp.put("an", this.getSharedPreferences("profile", MODE_PRIVATE).getString("numClient", "0"));
        atp.xt_sendTag();
        
    	// id is the clicked list position, used directly as an index into _ticketList.
    	_currentTicket = id;
    	
    	LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    	View layout = inflater.inflate(R.layout.contact, (ViewGroup) findViewById(R.layout.contact));
    	
    	TextView txtTicketId = (TextView) layout.findViewById(R.id.ticketid);
    	txtTicketId.setText(getString(R.string.ticketnumber) + " "+ _ticketList.get(id).getId());
    	txtTicketId.setPadding(5, 0, 0, 0);
    	
    	dialogAdapter adapter = new dialogAdapter(this, _ticketList.get(id).getMessages());
    	ListView messagesView = (ListView) layout.findViewById(android.R.id.list);
    	messagesView.setAdapter(adapter);
    	
    	ShowMessageDialog alertDialog = new ShowMessageDialog(this, _ticketList.get(id).getTicketId(), getPhoneLanguage());
    	alertDialog.setContentView(layout);
    	alertDialog.setCanceledOnTouchOutside(true);

    	// Makes the dialog fill the screen in both directions.
    	ViewGroup.LayoutParams params = alertDialog.getWindow().getAttributes();
    	params.height = ViewGroup.LayoutParams.FILL_PARENT;
    	params.width = ViewGroup.LayoutParams.FILL_PARENT;
    	alertDialog.getWindow().setAttributes((WindowManager.LayoutParams) params);
    	
    	return alertDialog;
    }
    
    /**
     * Methode appelée au retour d'une activité : si l'utilisateur a posté
     * un message, celui-ci est ajouté au ticket courant.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Only a result with extras counts as a posted message. It is added locally as already read,
	// with id "0".
	if (data != null && data.getExtras() != null) {
	    Message m = new Message();
	    m.setText(data.getExtras().getString("msg"));
	    m.setReadByClient(true);
	    m.setId("0");
	    m.setSentDate(Calendar.getInstance().getTime().toLocaleString());
	    m.setState("Read");
	    
	    Ticket currentT = _ticketList.get(_currentTicket);
	    // Copies the position of the ticket's last message, so the ticket must already hold at
	    // least one message.
	    m.setPosition(currentT.getMessages().lastElement().getPosition());
	    
	    _ticketList.get(_currentTicket).add(m);
	}
    }
    
    /**
     * Methode appelée au clic sur un élément de la liste.
     * 
     * L'ensemble des messages non lus de l'element cliqué sont marqués comme lus
     * côté serveur et client.
     * Chaque message marqué comme lu côté serveur met à jour la notification.
     * 
     * @param pos	position dans la liste cliquée
     */
    private void readTicketMessages(int pos) {
	final Ticket ticket = _ticketList.get(pos);
	
	// Starts one thread per unread message. _thread keeps only the last one, so onPause interrupts
	// only that thread.
	for (final Message m : ticket.getMessages()) {
	    if (!m.isReadByClient()) {
		/* Reader thread */
		_thread = new Thread() {
		    public void run() {
			try {
			    _webServiceCaller.markMessageRead(m.getId(), ticket.getTicketId());
			    // Posted to the UI thread so that _messageNumber and the notification are only
			    // changed there.
			    _handler.post(new Runnable() {
				public void run() {
				    messageRead();
				}
			    });
			} catch (SoapFaultException e) {
			    _dataAccessor.setRawdata(_webServiceCaller.getResponseHandler().getParsedData());
		            _error = _dataAccessor.getChar("faultstring");
		            _handler.post(_rShowError);
		        } catch (noInternetConnectionException e) {
			    _error = getString(R.string.connection);
	                    _handler.post(_rShowError);
	            	} catch (ClientProtocolException e) {
			    _error = getString(R.string.connection);
	            	   _handler.post(_rShowError);
	            	} catch (IOException e) {
			    _error = getString(R.string.connection);
	            	   _handler.post(_rShowError);
	            	}
		    }
		};
		
		// Marks the row read right away, before the server answers.
		_ticketAdapter.setRead(pos);

		_thread.start();
	    }
	}

	// Cleared whatever the server calls return.
	ticket.setHasNewMessage(false);
    }
    
    /**
     * Une fois le message marqué comme lu côté serveur,
     * cette methode est appelée pour :
     *  - Décrémenter le nombre de messages non lus.
     *  - Mettre à jour la notification, ou la supprimer
     *    s'il ne reste plus de message non lu.
     *  
     */
    private void messageRead() {
	// Notification 0 is replaced with the new count, or removed once the count reaches zero or
	// below. From 3 unread, successive reads show 2, then 1, then nothing.
	_messageNumber--;
	
	if (_messageNumber > 0) {
	    Notification msg = new Notification(R.drawable.iconat, "AT Internet", System.currentTimeMillis());
	    msg.setLatestEventInfo(getApplicationContext(), "AT Internet", getString(R.string.notify1) + " " + _messageNumber + " "
		    + getString(R.string.notify2), PendingIntent.getActivity(this, 0, new Intent(this, Contact.class), 0));

	    _notificationManager.notify(0, msg);
	} else {
	    _notificationManager.cancel(0);
	}
    }
    
    /**
     * Initialisation du handler et des runnables.
     */
    private void initHandler() {
	// Created on the UI thread during onCreate, so all posted runnables run there.
	_handler = new Handler();

	_rUpdate = new Runnable() {
	    public void run() {
		updateResult();
	    }
	};

	_rShowError = new Runnable() {
	    public void run() {
		showError();
	    }
	};
	
	_rOrientation = new Runnable() {
	    @Override
	    public void run() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }
	};
    }
    
    /**
     * Cette methode met à jour l'interface après l'appel du webservice.
     * 
     */
    protected void updateResult() {
	closeDialog();

	if (!_noData) {
	    _ticketAdapter = new TicketAdapter(this, _ticketList);
	    // An empty list still gets its adapter; the toast only informs the user.
	    if (_ticketAdapter.isEmpty()) {
		Toast.makeText(this, getString(R.string.noticket), Toast.LENGTH_LONG).show();
	    }
	    
	    getListView().setAdapter(_ticketAdapter);
	    getListView().smoothScrollToPosition(0); // The most recent messages is the first
	    
	    getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    readTicketMessages(position);
		    // A fresh dialog each time, so that it shows this ticket as it is now and sets
		    // _currentTicket.
		    removeDialog(position);
		    showDialog(position);
		}
	    });
	}
	
	// Releases the portrait lock taken while the request ran.
	if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
    }

    /**
     * Lors de la pause de l'activité, le dernier Thread lancé est interrompu.
     */   
    @Override
    public void onPause() {
	super.onPause();
	
	if (_thread != null)
	    _thread.interrupt();
    }
}
