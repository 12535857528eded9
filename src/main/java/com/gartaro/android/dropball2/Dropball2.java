/*
 * Hosts the game screen: R.layout.main holds a GameView and a Google Mobile Ads banner, and the
 * activity hands the GameView a Handler plus three Runnables through sethand. Those Runnables
 * finish the activity or show one of two non-cancelable dialogs. DIALOG_NEXT offers report,
 * restart or continue, and DIALOG_NAME takes a player name for the score table. Difficulty and
 * sound live in static GameView fields that the options menu changes directly. Lifecycle calls are
 * passed on to the banner and the GameView, and onResume rebuilds the whole screen when the
 * GameView's pause flag is set.
 */
package com.gartaro.android.dropball2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Dropball2 extends FragmentActivity {

    private AdView adView;
	private AdRequest request;
	GameView gban;
	Resources res;
	/**
	 * Created during activity construction on the main thread, so Runnables run through it execute
	 * on that thread.
	 */
	Handler Xhandler = new Handler();

    Runnable sfinish = new Runnable() {

       
        public void run() {
        	// Level is reset before finishing because it is a static field and would otherwise
        	// carry over to the next launch in the same process.
        	GameView.level = 0;
        	finish();
        }
    };
    static final int DIALOG_NEXT = 0;
    static final int DIALOG_NAME = 1;
    Runnable Inqfinish = new Runnable() {

        
        public void run() {
        	Log.d("inqfinish", "start");
        	showdialog(DIALOG_NEXT);
        }
    };
    Runnable InqName = new Runnable() {

        
        public void run() {
        	showdialog(DIALOG_NAME);
        }
    };
    
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.game_menu, menu);
	    return true;
	}
	
	/**
	 * The pro, normal and novice entries set GameView.level to 10, 5 and 0, and msound flips
	 * sound_on; the event is reported as not consumed in every case.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    	case R.id.pro: // proを選んだとき
	    		GameView.level = 10;
	    		break;
	    	case R.id.normal:
	    		GameView.level = 5;

	    		break;
	    	case R.id.novice:
	    		GameView.level = 0;
	    		break;
	    	case R.id.msound:
	    		GameView.sound_on = !GameView.sound_on;
	    		break;
	    	default:
	    }
	    
	  return false;
	}
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        gban = findViewById(R.id.gv);
        // The handler and Runnables must be wired before the game needs a dialog or a finish;
        // onResume repeats this for a rebuilt view.
        gban.sethand(Xhandler,InqName,Inqfinish,sfinish);

        
		adView = findViewById(R.id.adView);
        //AdRequest
        request = new AdRequest.Builder().build();

        adView.loadAd(request);
    }
    private void showdialog(int id) {
    	FragmentManager manager = getSupportFragmentManager();
    	// The fragment carries the dialog id under "title" and cannot be cancelled, so the user has
    	// to pick a button.
    	MyAlertDialogFragment fg = MyAlertDialogFragment.newInstance(id);
    	fg.show(manager,"tag");
    }

    /**
     * Static, so the fragment manager can re-create it after a rotation or a restore; its handlers
     * reach gban and the Activity methods of Dropball2 through getActivity().
     */
    public static class MyAlertDialogFragment extends DialogFragment {
    	Resources res;
    	int mNum;
    	boolean ndone = false;
    	EditText editexts;

    	public static MyAlertDialogFragment newInstance(int title) {

    		MyAlertDialogFragment frag = new MyAlertDialogFragment();
    		Bundle args = new Bundle();
    		args.putInt("title", title);
    		frag.setArguments(args);
    		frag.setCancelable(false);
    		return frag;

    	}

    	
    	public Dialog onCreateDialog(Bundle savedInstanceState) {
    		String str;
    		res = getResources();
    		mNum = getArguments().getInt("title");
    		//ダイアログ、選択肢ついか
    		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    		AlertDialog dialog = null;
            
            // The id from the arguments chooses the dialog; any other value leaves dialog null,
            // and that null is returned.
            switch(mNum){
            case DIALOG_NEXT:

            	str = res.getString(R.string.wexit);
            	builder.setMessage(str)
            	       .setCancelable(false)
            	       .setPositiveButton(res.getString(R.string.yes), new DialogInterface.OnClickListener() {
            	           public void onClick(DialogInterface dialog, int id) {
            	        	  ((Dropball2)getActivity()).gban.Report();
            	        	  dismiss();
            	        	  
            	           }
            	       })
            	       .setNeutralButton(res.getString(R.string.restart), new DialogInterface.OnClickListener() {
            	           public void onClick(DialogInterface dialog, int id) {
            	        	   // Restart resets the static level to 0 and the miss count before
            	        	   // rebuilding the stage; Continue below clears misses but keeps the
            	        	   // level reached.
            	        	   GameView.level = 0;
            	        	   ((Dropball2)getActivity()).gban.miss = 0;
            	        	   ((Dropball2)getActivity()).gban.stageInit();
				        	   dismiss();
            	        	   
            	           }
            	       })
            	       .setNegativeButton(res.getString(R.string.cont), new DialogInterface.OnClickListener() {
            	           public void onClick(DialogInterface dialog, int id) {
            	        	   ((Dropball2)getActivity()).gban.miss = 0;
            	        	   ((Dropball2)getActivity()).gban.stageInit();
            	        	   dismiss();
            	           }
            	       });
            	dialog = builder.create();
            	break;
            	
            case DIALOG_NAME:

				LayoutInflater inflaters = 
                (LayoutInflater)getActivity().getApplicationContext().
                getSystemService(LAYOUT_INFLATER_SERVICE);
                final View layouts = inflaters.
                inflate(R.layout.dialogs, 
                    getActivity().findViewById(R.id.layout_roots));
                final EditText editexts = layouts.findViewById(R.id.edittexts);
                // Enter and the button below run the same sequence: read the text, toast it,
                // dismiss, hide the keyboard, store the name, reload the list and move the game to
                // stage 4.
                editexts.setOnKeyListener(new View.OnKeyListener(){
                	
                	
                	public boolean onKey(View v,
                			int keyCode, KeyEvent event) {
                			
                			//イベントがキーダウンで、かつ
                			//押されたのが確定キーだった場合
                			if (event.getAction() == KeyEvent.ACTION_DOWN && 
                			keyCode == KeyEvent.KEYCODE_ENTER) {

                			//入力された文字をトースト出力
                			
                			String extexts = editexts.getText().toString();
                			Toast.makeText(getActivity(), editexts.getText(), Toast.LENGTH_SHORT).show();
                			dismiss();
                			InputMethodManager mgr = (InputMethodManager)
                				getActivity().getSystemService(INPUT_METHOD_SERVICE);
                			mgr.hideSoftInputFromWindow(editexts.getWindowToken(), 0);
                			
                			// An empty entry is stored as the R.string.nname text instead, so an
                			// empty name is never written from here.
                			if (extexts.length()>0){
                				DatabaseOpenHelper.NameI(extexts);
                			}else{
                				String str = res.getString(R.string.nname);
                				DatabaseOpenHelper.NameI(str);
                			}
                			// The list is rebuilt with threshold 0 after the rename, so Rlist
                			// already shows the new name when stage 4 begins.
                			DatabaseOpenHelper.getList(0);
                			((Dropball2)getActivity()).gban.setstage(4);
                			return true;
                			}
                			

                			// Keys other than a pressed Enter are left unconsumed for the
                			// EditText's own handling.
                			return false;
                			}
                });
                
                Button buttons = layouts.findViewById(R.id.bt1s);	
    		 	buttons.setOnClickListener(new View.OnClickListener(){
    			
    	          //ボタン押下時の処理
    	          
    	          
    	          public void onClick(View v) {
    	        	  
    	        	String extexts = editexts.getText().toString();
				    Toast.makeText(getActivity(), editexts.getText(), Toast.LENGTH_SHORT).show();
	            	  dismiss();
	            	  InputMethodManager mgr = (InputMethodManager)
	  				        getActivity().getSystemService(INPUT_METHOD_SERVICE);
	  			  mgr.hideSoftInputFromWindow(editexts.getWindowToken(), 0);
				    if (extexts.length()>0){
				    	DatabaseOpenHelper.NameI(extexts);
				    }else{
				    	String str = res.getString(R.string.nname);
				    	DatabaseOpenHelper.NameI(str);
				    }
				    DatabaseOpenHelper.getList(0);
				    ((Dropball2)getActivity()).gban.setstage(4);
    	          
    	          }
    	        });
    		 	
    		 	builder.setView(layouts);
                dialog = builder.create();

                break;
            default:
            }
            return dialog;
        }
    }
    
	@Override
	public void onResume(){
	    super.onResume();
	       // Only when the GameView's pause flag is set is the layout inflated again, which gives
	       // a fresh GameView that needs sethand and a new banner request; otherwise the existing
	       // views carry on.
	       if (gban.pause){
	        adView.destroy();
	        setContentView(R.layout.main);
	        gban = findViewById(R.id.gv);
	        gban.sethand(Xhandler,InqName,Inqfinish,sfinish);
        
	        adView = findViewById(R.id.adView);
	        request = new AdRequest.Builder().build();
	        adView.loadAd(request);
	       }
	        
	}
	@Override
	public void onPause(){
	    // The banner is paused before super.onPause and the game after it, and onDestroy likewise
	    // destroys the banner before super.onDestroy.
	    adView.pause();
	    super.onPause();
	    gban.onpause();

	}

	@Override
	public void onDestroy(){
	    adView.destroy();
	    super.onDestroy();
	}

}
