/*
 * Runs a one-player patience game with a 40-card deck, four ordered foundation stacks, menu
 * dialogs, sounds and saved statistics. The deck (mazzo) is shuffled and kept in a copy (copia) so
 * a deal can be replayed. gira moves up to two cards to the discard pile (pozzo), aggiorna moves
 * the pile's top card onto a foundation, and undo returns the last draw. Shared fields hold the
 * game and statistics state. caricaPreferenze must run before any editor is opened, because it is
 * the method that assigns sp. It also redraws the stacks, the pile and the deck from that state.
 */
package sias.dueadue;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

public class MainActivity extends Activity {

	final Context context = this;
	 public RadioGroup r1Check;
	 public RadioGroup r2Check;
	 public CheckBox aCheck; // Registro (keep) / Stampa(print) statistiche
	 public CheckBox bCheck; // Attiva/disattiva suoni
	 /**
	  * Created with one stream, so only one effect plays at a time. Each method checks ActiveSnd
	  * before every play call.
	  */
	 SoundPool soundPool=null; 
	 /**
	  * Slots by use: 0 start or restart, 1 card placed on a foundation, 2 draw or undo, 3 redeal
	  * or replay, 4 loss or new-game menu, 5 win.
	  */
	 int[] sound=new int[6];
	 Boolean ActiveSnd=true; // Abilita suoni
	 /**
	  * Set to true only for the duration of redo's call to nuovaPartita. That call then reuses
	  * copia and leaves the saved counters unchanged.
	  */
	 Boolean again; // Abilita funzioni che avvengono quando si selezione rigioca (così nn vengono
	                // contate come nuove partite
	 int tipomazzo,tiposfondo;
	 /**
	  * carte is how many cards the last gira moved (1 or 2), and undo puts back exactly that many.
	  * girate counts foundation moves since the last redeal; zero at the end of the deck means the
	  * game is lost.
	  */
	 int carte,girate;
	 public SharedPreferences.Editor editor;
	 public SharedPreferences sp; 
	 /**
	  * Cards are the integers 0..39, and index 0 is the next card drawn. Card n is shown as
	  * resource a00 + tipomazzo*40 + n.
	  */
	 List<Integer> mazzo=new Vector<Integer>(); // Mazzo originale
	 List<Integer> copia=new Vector<Integer>(); // Copia mazzo originale 
	 /**
	  * The last element is the visible top card; gira appends and aggiorna and undo remove from
	  * the end.
	  */
	 List<Integer> pozzo=new Vector<Integer>(); // Pozzo dove estraggo e ripongo carte
	 LinearLayout lpozzo; // Layout cordinate pozzo
	 /**
	  * In-memory copies of the saved statistics, reloaded from preferences by each
	  * caricaPreferenze call.
	  */
	 int pgiocate,pvinte,seriec,seriev ; //variabili utilizzare per tenere traccia delle partite
	 /**
	  * up is true when the last finished game was a win. perso blocks gira after a loss. replay is
	  * true while the current game has not ended. back is true while undo is available.
	  */
	 Boolean up,perso,replay,back;
	 /**
	  * Each is the next card value its foundation accepts: cartec runs 0..10, carteq 10..20,
	  * cartef 20..30 and cartep 30..40. The starting value means the stack is empty and shows a
	  * card back.
	  */
	 int cartec,carteq,cartef,cartep; // Cordinate per le carte in alto
	 /**
	  * Resource ids of the selected radio buttons, saved as-is in preferences and checked against
	  * the four known ids before use.
	  */
	 int checkedId1,checkedId2;	
	 
	

	 /**
	  * Name of the preferences file and keys for each saved value; the statistics, streak and
	  * settings all go to this one file.
	  */
	 public static final String SHARED_PREF_NAME = "myHocP";
	 public static final String PARTITE_GIOCATE_KEY = "Partite Giocate";
     public static final String PARTITE_VINTE_KEY = "Partite Vinte";
     public static final String SERIE_VINTE_KEY = "Serie vinte";
     public static final String SERIE_CORRENTE_KEY = "Serie corrente";
     public static final String ULTIMA_PARTITA = "Ultima partita";
     public static final String SOUND_KEY = "Suoni attivi";
     public static final String TIPO_MAZZO_KEY = "Scelta Mazzo";
     public static final String COLORE_SFONDO_KEY = "Colore Sfondo";
     public static final String ANIMAZIONI_KEY = "Animazioni attive";

	@Override
	protected void onCreate(Bundle savedInstanceState) { // Chiamato quando l'attività viene creata
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		lpozzo=(LinearLayout) findViewById(R.id.a_06);
		// Initialize SoundPool object
		soundPool=new SoundPool(1,AudioManager.STREAM_MUSIC,100); // Array sound[] per suoni
		sound[0]=soundPool.load(context, R.raw.inizio, 0);
		sound[1]=soundPool.load(context, R.raw.gira, 0);
		sound[2]=soundPool.load(context, R.raw.cardplace, 0);
		sound[3]=soundPool.load(context, R.raw.giramazzo, 0);
		sound[4]=soundPool.load(context, R.raw.partitapersa, 0);
		sound[5]=soundPool.load(context, R.raw.applause, 0);
		again=false;
		intro();
		nuovaPartita();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) { // Menu

		int id = item.getItemId();

		// Every case opens a custom full-screen translucent dialog built from a layout; the method
		// returns false in all cases.
		switch (id) {

		case R.id.action_newgame:
			// The new-game menu opens a dialog whose rows and buttons each offer replay, new deal,
			// back or quit.
			if (ActiveSnd)
			soundPool.play(sound[4],0.3f,0.3f,1,0,1.0f);
			final Dialog exitdialog = new Dialog(context,
					android.R.style.Theme_Translucent_NoTitleBar);
			exitdialog.setContentView(R.layout.exit_dialog); // Creo finestra personalizzata
			exitdialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
			exitdialog.setTitle("Exit");
			exitdialog.setCancelable(false);
			LinearLayout llredo = (LinearLayout) exitdialog.findViewById(R.id.sez1);
			llredo.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					if (ActiveSnd)
					soundPool.play(sound[0],0.2f,0.2f,1,0,1.0f);
					// redo replays the same shuffle without counting a game, while nuovaPartita
					// below shuffles again and counts a new game.
					redo();
					exitdialog.dismiss();
				}
			});
			LinearLayout llnew = (LinearLayout) exitdialog.findViewById(R.id.sez2);
			llnew.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					if (ActiveSnd)
					soundPool.play(sound[0],0.2f,0.2f,1,0,1.0f);
					nuovaPartita();
					exitdialog.dismiss();
				}
			});
			LinearLayout llback = (LinearLayout) exitdialog.findViewById(R.id.sez3);
			llback.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					exitdialog.dismiss();
				}
			});
			LinearLayout llexit = (LinearLayout) exitdialog.findViewById(R.id.sez4);
			llexit.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					finish();

				}
			});
			ImageButton newp = (ImageButton) exitdialog.findViewById(R.id.nuova2);
			newp.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					if (ActiveSnd)
					soundPool.play(sound[0], 0.2f, 0.2f, 1, 0, 1.0f);
					nuovaPartita();
					exitdialog.dismiss();
				}
			});

			ImageButton bredo = (ImageButton) exitdialog.findViewById(R.id.redo2);
			bredo.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					if (ActiveSnd)
					soundPool.play(sound[0], 0.2f, 0.2f, 1, 0, 1.0f);
					redo();
					exitdialog.dismiss();

				}
			});

			ImageButton bback = (ImageButton) exitdialog.findViewById(R.id.back2);
			bback.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					exitdialog.dismiss();
				}
			});
			ImageButton exit = (ImageButton) exitdialog.findViewById(R.id.uscita2);
			exit.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					finish();

				}
			});
			
			exitdialog.show();
			break;
		case R.id.action_statistics:
			final Dialog statdialog = new Dialog(context,
					android.R.style.Theme_Translucent_NoTitleBar);
			statdialog.setContentView(R.layout.statistic_dialog);
			statdialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
			statdialog.setTitle("Statistiche di gioco");
			aCheck = (CheckBox) statdialog.findViewById(R.id.checkBox1);
			TextView tv1 = (TextView) statdialog.findViewById(R.id.vinte);
			TextView tv2 = (TextView) statdialog.findViewById(R.id.giocate);
			TextView tv3 = (TextView) statdialog.findViewById(R.id.percent);
			TextView tv4 = (TextView) statdialog.findViewById(R.id.seriecorrente);
			TextView tv5 = (TextView) statdialog.findViewById(R.id.serievinte);
			float percentuale;
			// While a game is running, nuovaPartita has already counted it. For example, pgiocate
			// 8 with replay true shows 7.
			int giocate = replay ? pgiocate - 1 : pgiocate; // la partita in corso non conta finché non finisce
			// Guarded against dividing by zero. With 3 wins out of 8 games, the display is 37.5
			// truncated to 37%.
			if (giocate > 0)
				percentuale = ((float) pvinte / giocate) * 100;
			else
				percentuale = 0;
			tv1.setText(" " + pvinte);
			tv2.setText(" " + giocate);
			tv3.setText(" " + (int) percentuale + "%");
			tv4.setText(" " + seriec);
			tv5.setText(" " + seriev);
			ImageButton okbutton = (ImageButton) statdialog.findViewById(R.id.imageOk);
			okbutton.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					// Resetting zeroes all counters. The game in progress is then counted again,
					// so pgiocate becomes 1 in memory and in preferences.
					if (aCheck.isChecked()) {
					pgiocate=0;
					pvinte=0;
					seriec=0;
					seriev=0;
					editor = sp.edit();
					editor.putInt(PARTITE_GIOCATE_KEY,++pgiocate);
					editor.putInt(PARTITE_VINTE_KEY, pvinte);
					editor.putInt(SERIE_CORRENTE_KEY,seriec);
					editor.putInt(SERIE_VINTE_KEY, seriev);
					editor.putBoolean(ULTIMA_PARTITA,false);
					// apply exists only from Gingerbread on, so older platforms use the
					// synchronous commit. The same check appears at every save below.
					if (android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.GINGERBREAD)
						editor.commit();
					else
						editor.apply();
					}
					statdialog.dismiss();
				}
			});
			
			statdialog.show();
			break;
		case R.id.action_settings:
			final Dialog setdialog = new Dialog(context,
					android.R.style.Theme_Translucent_NoTitleBar);
			setdialog.setContentView(R.layout.settings_dialog);
			setdialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
			setdialog.setTitle("Settings");
			r1Check = (RadioGroup) setdialog.findViewById(R.id.radioGroup1);
			r2Check = (RadioGroup) setdialog.findViewById(R.id.radioGroup2);
			bCheck = (CheckBox) setdialog.findViewById(R.id.checkLocset);

			// A missing or stale saved id would leave nothing checked, so each group falls back to
			// its first button.
			if (!(checkedId1 == R.id.radio10 || checkedId1 == R.id.radio11))
				checkedId1 = R.id.radio10;
			if (!(checkedId2 == R.id.radio20 || checkedId2 == R.id.radio21))
				checkedId2 = R.id.radio20;

			r1Check.check(checkedId1);
			r2Check.check(checkedId2);
			bCheck.setChecked(ActiveSnd);
			
			ImageButton setbutton = (ImageButton) setdialog.findViewById(R.id.imageSave);
			setbutton.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					// Saves sound, deck and background choices. caricaPreferenze then reads them
					// back, validates them and redraws the table with the new deck and colour.
					ActiveSnd = bCheck.isChecked();
									
					editor = sp.edit();
					editor.putBoolean(SOUND_KEY, ActiveSnd);
					editor.putInt(TIPO_MAZZO_KEY, r1Check.getCheckedRadioButtonId());
					editor.putInt(COLORE_SFONDO_KEY, r2Check.getCheckedRadioButtonId());
					if (android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.GINGERBREAD)
						editor.commit();
					else
						editor.apply();
					
					caricaPreferenze();
					setdialog.dismiss();

				}
			});
			setdialog.show();
			break;
		case R.id.action_help:
			// Both the help and the info dialogs close on any touch that reaches the dialog
			// itself. The three help images also close on click.
			final Dialog hlpdialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar) {
				
				public boolean onTouchEvent(MotionEvent event) {
					this.dismiss();
					return true;
					}
			};
			hlpdialog.setContentView(R.layout.help_dialog);
			hlpdialog.getWindow().setBackgroundDrawableResource(R.color.white);
			hlpdialog.setTitle("Help");
			ImageView image1 = (ImageView) hlpdialog.findViewById(R.id.help1);	
			image1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hlpdialog.dismiss();
				}
			});
			ImageView image2 = (ImageView) hlpdialog.findViewById(R.id.help2);	
			image2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hlpdialog.dismiss();
				}
			});
			ImageView image3 = (ImageView) hlpdialog.findViewById(R.id.help3);	
			image3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hlpdialog.dismiss();
				}
			});
			hlpdialog.show();
			break;
		case R.id.action_info:
			final Dialog infodialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar) {
				
				public boolean onTouchEvent(MotionEvent event) {
					this.dismiss();
					return true;
					}
			};
			infodialog.setContentView(R.layout.info_dialog);
			infodialog.getWindow().setBackgroundDrawableResource(R.color.white);
			infodialog.setTitle("Info");
			infodialog.show();
			break;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads preferences and redraws on every return to the activity, so the displayed state
		// always matches the saved settings.
		caricaPreferenze();
	}

	public void setActivityBackgroundColor(int color) {   //Imposta colore Backgraund
	    View view = this.getWindow().getDecorView();
	    view.setBackgroundColor(color);
	}
	
	/**
	 * Only values 0 and 1 change the background; any other value leaves it unchanged.
	 */
	public void setActivityBackground(int sfondo) {
		View view = this.findViewById(R.id.main);
		if (sfondo==1)
			view.setBackgroundResource(R.drawable.z29);
		if (sfondo==0)
			view.setBackgroundResource(R.drawable.w28);
	}
	
	/**
	 * Starts a deal. A fresh game shuffles, stores copia and counts one game; a replay (again
	 * true) rebuilds mazzo from copia and saves nothing.
	 */
	protected void nuovaPartita() {

		// Every foundation goes back to its empty starting value, and the draw and move counts go
		// to zero.
		carte = 0;
		girate=0;
		cartec=0;
		carteq=10;
		cartef=20;
		cartep=30;
		tipomazzo=1; // Default 0-italiane 1-inglesi
		tiposfondo=0; // Defoult 0-verde 1-blu
		// Zeroed here only until caricaPreferenze below reloads the saved values.
		pgiocate=0;
		pvinte=0;
		seriec=0;
		seriev=0;
		up=false;
		perso=false;
		replay=true;
		
		// The four foundation areas get a listener that highlights them while pressed.
		LinearLayout a1=(LinearLayout) findViewById(R.id.a_01);
		LinearLayout a2=(LinearLayout) findViewById(R.id.a_02);
		LinearLayout a3=(LinearLayout) findViewById(R.id.a_03);
		LinearLayout a4=(LinearLayout) findViewById(R.id.a_04);
		a1.setOnTouchListener(new MyTouchListener());
		a2.setOnTouchListener(new MyTouchListener());
		a3.setOnTouchListener(new MyTouchListener());
		a4.setOnTouchListener(new MyTouchListener());
		
		ImageView backimg = (ImageView) findViewById(R.id.imgView3); // back (undo)
		backimg.setVisibility(View.INVISIBLE);
		findViewById(android.R.id.text1).setVisibility(View.INVISIBLE); // scritta del back
		back=false;
		mazzo.clear();
	    pozzo.clear();
	    if (again!=true) {
	    for (int a = 0; a < 40; a++) { // Popolo vettore
		   mazzo.add(a);
	    }

	    for (int y = 0; y < mazzo.size(); y++) // Mescolo vettore
	    {
		   // Shuffles by swapping each position y with a random position r in y..39. For example,
		   // y=0 picks r from 0..39, and y=39 can only pick r=39.
		   int r = y + (int) (Math.random() * (mazzo.size() - y));
		   // set returns the old value at r, so this single line swaps the entries at y and r.
		   mazzo.set(y, mazzo.set(r, mazzo.get(y)));
	    }
	    copia.clear();	   
	    // Keeps the shuffled order so redo can deal the same game again.
	    copia.addAll(mazzo);
	   } else
		   mazzo.addAll(copia);
	    // Must come before sp.edit(), because sp is first assigned inside caricaPreferenze.
	    caricaPreferenze();
	    if (again!=true) {
	    editor = sp.edit();
	    editor.putInt(PARTITE_GIOCATE_KEY,++pgiocate);
	    // Starting a new game after one that was not won breaks the current winning streak.
	    if (up!=true && seriec >0) {
	    	seriec=0;
	    	editor.putInt(SERIE_CORRENTE_KEY,seriec);
	    }
	    // Clears the win flag so that a later new game without a win resets the streak.
	    if (up!=false) {
	    	up=false;
	    	editor.putBoolean(ULTIMA_PARTITA,up);
	    }
	    if (android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.GINGERBREAD)
			editor.commit();
		
		else
			editor.apply();
	    }
	}
	
	protected void intro(){
		final Dialog introdialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar) {
				
				public boolean onTouchEvent(MotionEvent event) {
					this.dismiss();
					if (ActiveSnd)
						soundPool.play(sound[0],0.2f,0.2f,1,0,1.0f);
					return true;
					}
		};
		introdialog.setContentView(R.layout.intro_dialog);
		introdialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
		introdialog.setTitle("Intro");
		introdialog.show();
	}
	
    public void caricaPreferenze(){  // Carico preferenze utente
	// Defaults: sound on, all counters 0, up false. An id of 0 fails the checks below, so the
	// first radio button of each group is chosen and saved.
	sp=getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);
	ActiveSnd = sp.getBoolean(SOUND_KEY,true);
	checkedId1 = sp.getInt(TIPO_MAZZO_KEY,0);
	checkedId2 = sp.getInt(COLORE_SFONDO_KEY,0);
	pgiocate=sp.getInt(PARTITE_GIOCATE_KEY,0);
	pvinte=sp.getInt(PARTITE_VINTE_KEY,0);
	seriec=sp.getInt(SERIE_CORRENTE_KEY,0);
	seriev=sp.getInt(SERIE_VINTE_KEY,0);
	up=sp.getBoolean(ULTIMA_PARTITA,false);
	
	if (!(checkedId1 == R.id.radio10 || checkedId1 == R.id.radio11)) {
		checkedId1 = R.id.radio10;
		editor = sp.edit();
		editor.putInt(TIPO_MAZZO_KEY, checkedId1);
		if (android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.GINGERBREAD)
			editor.commit();
		
		else
			editor.apply();
	}
	
	if (!(checkedId2 == R.id.radio20 || checkedId2 == R.id.radio21)) {
		checkedId2 = R.id.radio20;
		editor = sp.edit();
		editor.putInt(COLORE_SFONDO_KEY, checkedId2);
		if (android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.GINGERBREAD)
			editor.commit();
		
		else
			editor.apply();
	}
	
	// Maps the deck button to tipomazzo (0 or 1), which selects the first or second block of 40
	// card images.
	switch (checkedId1) {
	case R.id.radio10:
		tipomazzo=0;
		break;
	case R.id.radio11:
		tipomazzo=1;
		break;
	}
	
	switch (checkedId2) {
	case R.id.radio20:
		setActivityBackground(0);
		tiposfondo=0;
		break;
	case R.id.radio21:
		setActivityBackground(1);
		tiposfondo=1;
		break;
	}
	
	// Id risorse: carte da a00 (40 per tipo mazzo), retri da c00 e c02 (+ tiposfondo)
	ImageView ivc=(ImageView) findViewById(R.id.imageViewc);
	ImageView ivq=(ImageView) findViewById(R.id.imageViewq);
	ImageView ivf=(ImageView) findViewById(R.id.imageViewf);
	ImageView ivp=(ImageView) findViewById(R.id.imageViewp);
	ImageView iv2=(ImageView) findViewById(R.id.imgView2); 	
	ImageView iv1=(ImageView) findViewById(R.id.imgView1);
	// An empty foundation shows back c00 + tiposfondo. Otherwise it shows the last placed card:
	// with tipomazzo 1 and cartec 3, it shows a00 + 40 + 2, which is card 2.
	if (cartec==0)
	ivc.setImageResource(R.drawable.c00+tiposfondo);
	else
	ivc.setImageResource(R.drawable.a00+tipomazzo*40+cartec-1);
	if (carteq==10)
	ivq.setImageResource(R.drawable.c00+tiposfondo);
	else
	ivq.setImageResource(R.drawable.a00+tipomazzo*40+carteq-1);
	if (cartef==20)
	ivf.setImageResource(R.drawable.c00+tiposfondo);
	else
	ivf.setImageResource(R.drawable.a00+tipomazzo*40+cartef-1);
	if (cartep==30)
	ivp.setImageResource(R.drawable.c00+tiposfondo);
	else
	ivp.setImageResource(R.drawable.a00+tipomazzo*40+cartep-1);
	
	// An empty pile shows back c02 + tiposfondo. Otherwise the top card is drawn into the
	// first_image layer of prova3.
	if (pozzo.size()==0){
		lpozzo.setBackgroundResource(R.drawable.c00);
		iv1.setImageResource(R.drawable.c02+tiposfondo);
	}
	else{
		lpozzo.setBackgroundResource(R.drawable.c00);
		LayerDrawable ld = (LayerDrawable) getResources().getDrawable(R.drawable.prova3);
		Drawable replace = getResources().getDrawable(R.drawable.a00+tipomazzo*40+pozzo.get(pozzo.size()-1));
		ld.setDrawableByLayerId(R.id.first_image, replace);
		iv1.setImageDrawable(ld);	
	}
	// An empty deck shows a back; any remaining cards show the mazzetto image.
	if (mazzo.size()==0){
		iv2.setImageResource(R.drawable.c02+tiposfondo);
	}else
		iv2.setImageResource(R.drawable.mazzetto);	
	}

	public void redo() { //Ricace un nuovo mazzo cercando di non contare partite
		// Does nothing once the game has ended (replay false), so a won or lost deal cannot be
		// replayed from this menu.
		if (replay) {
		again=true;
		nuovaPartita();
		again=false;
		if (ActiveSnd)
		soundPool.play(sound[3], 0.2f, 0.2f, 1, 0, 1.0f);
		ImageView mazzoimg = (ImageView) findViewById(R.id.imgView2); 
		Animation moveb = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.moveb);
		mazzoimg.startAnimation(moveb);
		}
	}
	
	/**
	 * Works only right after a gira: back is set true by gira and cleared by aggiorna, undo itself
	 * and redeals.
	 */
	public void undo(View v) { // Annulla giro carta, replace le carte  dal pozzo al mazzo.
		if (back){
		ImageView pozzoimg = (ImageView) findViewById(R.id.imgView1); 
		ImageView mazzoimg = (ImageView) findViewById(R.id.imgView2); 
		ImageView backimg = (ImageView) findViewById(R.id.imgView3); 
		Animation moveb = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.moveb);
		mazzoimg.startAnimation(moveb);
		// Each card taken from the pile's end is inserted at the front of mazzo, which restores
		// the old order. With mazzo [5,6,7], a gira gives pile ...,5,6 and mazzo [7]. Undo moves 6
		// back (giving [6,7]) and then 5 (giving [5,6,7]).
		for (int i=0;i<carte;i++){
		mazzo.add(0,pozzo.get(pozzo.size()-1)); 
		pozzo.remove(pozzo.size()-1);
		}
		if (pozzo.size()==0){
			lpozzo.setBackgroundResource(R.drawable.c00);
			pozzoimg.setImageResource(R.drawable.c02+tiposfondo);
		}
			else{
				lpozzo.setBackgroundResource(R.drawable.c00);
				LayerDrawable ld = (LayerDrawable) getResources().getDrawable(R.drawable.prova3);
				Drawable replace = getResources().getDrawable(R.drawable.a00+tipomazzo*40+pozzo.get(pozzo.size()-1));
				ld.setDrawableByLayerId(R.id.first_image, replace);
				pozzoimg.setImageDrawable(ld);	
			}
		// Deck image by remaining count: a back for none, mazz0 for one card, mazzetto for two or
		// more.
		if (mazzo.size()==0){
			mazzoimg.setImageResource(R.drawable.c02+tiposfondo);
		}else if (mazzo.size()<2)
			mazzoimg.setImageResource(R.drawable.mazz0);
		else
			mazzoimg.setImageResource(R.drawable.mazzetto);
		back=false;
		backimg.setVisibility(View.INVISIBLE);
		findViewById(android.R.id.text1).setVisibility(View.INVISIBLE);
		if (ActiveSnd)
			soundPool.play(sound[2],0.2f,0.2f,1,0,1.0f);
	   }

	}
	
	/**
	 * Draws from the deck onto the pile. When the deck is empty, it either redeals the pile or
	 * declares a loss. After a loss, perso blocks any further draws.
	 */
	public void gira(View v){   // Gira mazzo
		if (!perso) {
		ViewGroup main_layout = (ViewGroup) findViewById(R.id.main);
		ImageView img = (ImageView) findViewById(R.id.imgView1); 
		ImageView mazzimg = (ImageView) findViewById(R.id.imgView2);
		ImageView backimg = (ImageView) findViewById(R.id.imgView3); 
		if (mazzo.size()!=0) {
			// Draws two cards, or one when only one remains.
			if (mazzo.size()>1)
				carte=2;
			else
				carte=mazzo.size();
			
			for (int i=0;i<carte;i++){ 
				pozzo.add(mazzo.get(0));  
				mazzo.remove(0);
				back=true;
				backimg.setVisibility(View.VISIBLE);
				findViewById(android.R.id.text1).setVisibility(View.VISIBLE);
			}
		
			if (pozzo.size()==0){
				lpozzo.setBackgroundResource(R.drawable.c00);
				img.setImageResource(R.drawable.c02+tiposfondo);
			}	
				else {
					// Once the pile has more than two cards, the layout background shows the card
					// under those just drawn, at index size-carte-1. For example, with size 5 and
					// carte 2, that is index 2.
					if (pozzo.size()>2) {
					LayerDrawable ld1 = (LayerDrawable) getResources().getDrawable(R.drawable.prova4);
					Drawable replace1 = getResources().getDrawable(R.drawable.a00+tipomazzo*40+pozzo.get(pozzo.size()-carte-1));
					ld1.setDrawableByLayerId(R.id.first_image, replace1);
					lpozzo.setBackground(ld1);
					}
					// Two cards drawn use the layered prova3 image; a single card is shown on its
					// own.
					if (carte>1) {
						LayerDrawable ld2 = (LayerDrawable) getResources().getDrawable(R.drawable.prova3);
						Drawable replace2 = getResources().getDrawable(R.drawable.a00+tipomazzo*40+pozzo.get(pozzo.size()-1));
						ld2.setDrawableByLayerId(R.id.first_image, replace2);
						img.setImageDrawable(ld2);	
					}
					else
						img.setImageResource(R.drawable.a00+tipomazzo*40+pozzo.get(pozzo.size()-1));
				}
			if (mazzo.size()==0){
				mazzimg.setImageResource(R.drawable.c02+tiposfondo);
			}else if (mazzo.size()<2)
				mazzimg.setImageResource(R.drawable.mazz0);
			else
				mazzimg.setImageResource(R.drawable.mazzetto);
			
			
			Animation moves = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.moves);
	     	main_layout.bringChildToFront((View)img.getParent());
			img.startAnimation(moves);
			if (ActiveSnd)
				soundPool.play(sound[2],0.2f,0.2f,1,0,1.0f);	
		}
		else
			{
			back=false;
			backimg.setVisibility(View.INVISIBLE);
			findViewById(android.R.id.text1).setVisibility(View.INVISIBLE);
			// If no card reached a foundation since the last redeal, another pass cannot change
			// anything, so the game is lost.
			if (girate==0 ){
			perso();
			perso=true;
			}
			else {
				if (ActiveSnd)
				soundPool.play(sound[3], 0.2f, 0.2f, 1, 0, 1.0f);
				mazzimg.setImageResource(R.drawable.mazzetto); 
				lpozzo.setBackgroundResource(R.drawable.c00);
				img.setImageResource(R.drawable.c02+tiposfondo);
				Animation moveb = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.moveb);
				mazzimg.startAnimation(moveb);
				// mazzo is empty at this point, so it becomes the pile in the same order: the
				// oldest discarded card is drawn first.
				mazzo.addAll(pozzo);
				pozzo.clear();
				girate=0;
			}
			}
		}
	}
	
	/**
	 * Tries to move the pile's top card to a foundation. The move is only made when the card
	 * equals the value some stack expects next.
	 */
	public void aggiorna(View v){  // Stack cliccato da mettere in cima diventa se stesso
		if (pozzo.size()!=0) {
			if (pozzo.get(pozzo.size()-1)==cartec || pozzo.get(pozzo.size()-1)==carteq 
				|| pozzo.get(pozzo.size()-1)==cartef || pozzo.get(pozzo.size()-1)==cartep) {
					ViewGroup main_layout = (ViewGroup) findViewById(R.id.main);
			ImageView previmg = (ImageView) findViewById(R.id.imgView1);
			ImageView backimg = (ImageView) findViewById(R.id.imgView3);
			// The upper bound keeps a full stack from taking the next block's first card. For
			// example, cartec 10 must not take card 10, which belongs to carteq.
			if (pozzo.get(pozzo.size()-1)==cartec && cartec<10){
			ImageView imgc = (ImageView) findViewById(R.id.imageViewc);
			imgc.setImageResource(R.drawable.a00+tipomazzo*40+pozzo.get(pozzo.size()-1));
			Animation move1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move1);
	     	main_layout.bringChildToFront((View)imgc.getParent());
			imgc.startAnimation(move1);
			cartec++;
			}
			if (pozzo.get(pozzo.size()-1)==carteq && carteq<20){
			ImageView imgq = (ImageView) findViewById(R.id.imageViewq);
			imgq.setImageResource(R.drawable.a00+tipomazzo*40+pozzo.get(pozzo.size()-1));
			Animation move2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move2);
			main_layout.bringChildToFront((View)imgq.getParent());
			imgq.startAnimation(move2);
			carteq++;
			}
			if (pozzo.get(pozzo.size()-1)==cartef && cartef<30){
			ImageView imgf = (ImageView) findViewById(R.id.imageViewf);
			imgf.setImageResource(R.drawable.a00+tipomazzo*40+pozzo.get(pozzo.size()-1));
			Animation move3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move3);
			main_layout.bringChildToFront((View)imgf.getParent());
			imgf.startAnimation(move3);
			cartef++;
			}
			if (pozzo.get(pozzo.size()-1)==cartep && cartep<40){
			ImageView imgp = (ImageView) findViewById(R.id.imageViewp);
			imgp.setImageResource(R.drawable.a00+tipomazzo*40+pozzo.get(pozzo.size()-1));
			Animation move4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move4);
			main_layout.bringChildToFront((View)imgp.getParent());
			imgp.startAnimation(move4);
			cartep++;
			}
			// The card leaves the pile only after every stack test is done, because each test
			// reads the same top card.
			pozzo.remove(pozzo.size()-1);
			// Counts the move so that gira can tell a productive pass through the deck from a dead
			// one.
			girate++;
			if (ActiveSnd)
			soundPool.play(sound[1],0.2f,0.2f,1,0,1.0f);
			back=false;
			backimg.setVisibility(View.INVISIBLE);
			findViewById(android.R.id.text1).setVisibility(View.INVISIBLE);
			if (pozzo.size()>0)
			previmg.setImageResource(R.drawable.a00+tipomazzo*40+pozzo.get(pozzo.size()-1));
			else{
				lpozzo.setBackgroundResource(R.drawable.c00);
				previmg.setImageResource(R.drawable.c02+tiposfondo);
				// An empty pile and an empty deck mean all 40 cards are on the foundations.
				if (mazzo.isEmpty())
					vinto();
			}
			}
		}
	}

	/**
	 * Ends the game as won and saves one more win and a longer streak. It then shows totals and
	 * offers a new game or exit.
	 */
	public void vinto(){  // Finestra vincita + statistiche
		replay=false;
		up=true;
		editor = sp.edit();
		editor.putBoolean(ULTIMA_PARTITA,up);
		editor.putInt(PARTITE_VINTE_KEY,++pvinte);
		editor.putInt(SERIE_CORRENTE_KEY,++seriec);
		// The best streak follows the current one when it is exceeded. For example, seriec 4 and
		// seriev 4 become seriec 5, and seriev is saved as 5.
		if (seriec>seriev)
			editor.putInt(SERIE_VINTE_KEY,seriev=seriec);
		if (android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.GINGERBREAD)
			editor.commit();
		else
			editor.apply();
		final Dialog windialog = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar);
		windialog.setContentView(R.layout.win_dialog);
		windialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
		windialog.setTitle("Info");
		windialog.setCancelable(false);
		TextView t0 = (TextView) windialog.findViewById(R.id.exitmessage);
		TextView t1 = (TextView) windialog.findViewById(R.id.exitgiocate);
		TextView t2 = (TextView) windialog.findViewById(R.id.exitvinte);
		TextView t3 = (TextView) windialog.findViewById(R.id.exitpercent);
		// pgiocate already includes this game, counted by nuovaPartita. For example, 5 wins out of
		// 8 games shows 62%.
		float percent = ((float) pvinte / pgiocate) * 100;
		t0.setText("Congratulazioni! Hai vinto!");
		t1.setText("Partite giocate  : " + pgiocate);
		t2.setText("Partite vinte  : " + pvinte);
		t3.setText("Percentuale di vittorie  : " + (int) percent + "%");
		
		ImageButton newp = (ImageButton) windialog.findViewById(R.id.nuova);
		newp.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (ActiveSnd)
				soundPool.play(sound[0], 0.2f, 0.2f, 1, 0, 1.0f);
				nuovaPartita();
				windialog.dismiss();
			}
		});
		ImageButton exit = (ImageButton) windialog.findViewById(R.id.uscita);
		exit.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		windialog.show();
		if (ActiveSnd)
			soundPool.play(sound[5],0.2f,0.2f,1,0,1.0f);
	}

	/**
	 * Ends the game as lost: clears the streak and shows the same totals as a win, with a
	 * different message.
	 */
	public void perso() {  // Fineste partita persa + statistiche
		replay=false;
		editor = sp.edit();
		// Writes the streak only when it was not already zero; the editor is committed even when
		// nothing changed.
		if (seriec>0) {
			seriec=0;
			editor.putInt(SERIE_CORRENTE_KEY,seriec);
		}
		if (android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.GINGERBREAD)
			editor.commit();
		else
			editor.apply();
		final Dialog lostdialog = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar);
		// Reuses the win layout; only the message and the sound differ from vinto.
		lostdialog.setContentView(R.layout.win_dialog);
		lostdialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
		lostdialog.setTitle("Info");
		lostdialog.setCancelable(false);
		TextView t0 = (TextView) lostdialog.findViewById(R.id.exitmessage);
		TextView t1 = (TextView) lostdialog.findViewById(R.id.exitgiocate);
		TextView t2 = (TextView) lostdialog.findViewById(R.id.exitvinte);
		TextView t3 = (TextView) lostdialog.findViewById(R.id.exitpercent);
		float percent = ((float) pvinte / pgiocate) * 100;
		t0.setText("Partita persa. Gioca di nuovo.");
		t1.setText("Partite giocate  : " + pgiocate);
		t2.setText("Partite vinte  : " + pvinte);
		t3.setText("Percentuale di vittorie  : " + (int) percent + "%");
		ImageButton newp = (ImageButton) lostdialog.findViewById(R.id.nuova);
		newp.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (ActiveSnd)
				soundPool.play(sound[0], 0.2f, 0.2f, 1, 0, 1.0f);
				nuovaPartita();
				lostdialog.dismiss();
			}
		});
		ImageButton exit = (ImageButton) lostdialog.findViewById(R.id.uscita);
		exit.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lostdialog.show();
		if (ActiveSnd)
			soundPool.play(sound[4],0.3f,0.3f,1,0,1.0f);
		}
	
	/**
	 * Used on the four foundation areas only for visual feedback: shape while pressed or moving,
	 * c00 once released.
	 */
	private final class MyTouchListener implements View.OnTouchListener { // Gestisce
																// area di drop
																// differendo
																// tipo evento
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				view.setBackgroundResource(R.drawable.shape);
				break;
			case MotionEvent.ACTION_MOVE:
				view.setBackgroundResource(R.drawable.shape);
				break;
			case MotionEvent.ACTION_UP:
				view.setBackgroundResource(R.drawable.c00);
				break;
			default:
				// Other actions, such as cancel, are not consumed and leave the background
				// unchanged.
				return false;
			}
			return true;
		}
	}
	
	
}
