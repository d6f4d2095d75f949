/*
 * Turns the screen into four touch keys that each play one of four short clips through a
 * SoundPool, pitched by where on the key the finger lands, and offers a menu item that starts or
 * pauses a looping background track. onCreate builds the keys and works out the effects volume
 * once, onStart loads the clips and maps key ids to sound ids, and onStop and onDestroy release
 * the pool. playNote uses the pool and map that onStart sets up, and the playingMusic flag drives
 * both the menu title and the toggle.
 */
package be.pelsalia.rototos;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.HashMap;

public class RototoKeys extends Activity {
    private SoundPool soundPool;
    private HashMap<Integer, Integer> soundMap;
    private float fxVolume = 1.0f;
    private MediaPlayer player;
    /**
     * Flipped on every selection of menu item 1 and read by onPrepareOptionsMenu to choose the
     * title.
     */
    private boolean playingMusic = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.main);
        OnTouchListener tl = new OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN: 
                        // Dividing x by the key width gives the fraction across the key, so a
                        // touch at 30 px on a 120 px key gives 0.25.
                        playNote(v.getId(), event.getX() / v.getWidth());
                    default: break;
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }            
        };
        LinearLayout container = findViewById(R.id.container);
        for(int i = 0; i < 4; i++) {
            Button b = new Button(this);
            b.setBackgroundResource(R.drawable.button);
            // Ids 100 to 103 are the keys onStart puts in soundMap, so playNote can look up a clip
            // from the touched view's id.
            b.setId(i+100);
            b.setText(String.valueOf(i+1));
            b.setPadding(2, 20, 2, 20);
            LinearLayout.LayoutParams lp = new
                LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                                          LayoutParams.WRAP_CONTENT);
            lp.weight = 1;
            b.setLayoutParams(lp);
            b.setOnTouchListener(tl);
            container.addView(b);
        }
        AudioManager am =  (AudioManager)getSystemService(AUDIO_SERVICE);
        // The effects volume is half the music stream's current share of its maximum, so a stream
        // at 10 of 15 gives 0.667 times 0.5, about 0.33.
        fxVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC)
                   / (float)am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        fxVolume *= 0.5;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStop releases the pool, so each start makes a new one.
        // No more than 3 notes sound at once. A further note makes SoundPool stop one that is
        // already playing.
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 1);
        soundMap = new HashMap<Integer, Integer>();
        soundMap.put(100, soundPool.load(this, R.raw.rot1, 1));
        soundMap.put(101, soundPool.load(this, R.raw.rot2, 1));
        soundMap.put(102, soundPool.load(this, R.raw.rot3, 1));
        soundMap.put(103, soundPool.load(this, R.raw.rot4, 1));
    }

    private void playNote(int noteID, float pitch) {
        Log.d("Rototo", "playing note : "+noteID);
        // horizontal touch position (0..1) maps to a playback rate of 0.7..1.5
        float rate = 0.7f + 0.8f * pitch;
        // Both channels use fxVolume, with priority 1 and a loop count of 0, so each note plays
        // once; a pitch of 0.5 gives a rate of 1.1.
        soundPool.play(soundMap.get(noteID), fxVolume, fxVolume,
                       1, 0, rate);
    }
    
    public void onStop() {
        if(soundPool != null) {
            soundPool.release();
            // Clearing the field lets onDestroy skip a second release.
            soundPool = null;
        }
        super.onStop();
	}
    
    @Override
    protected void onDestroy() {
        if(soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        if(player != null) {
            if(player.isPlaying())
                player.stop();
            player.release();
            player = null;
        }
        super.onDestroy();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the id that onPrepareOptionsMenu finds and onOptionsItemSelected switches
        // on.
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.play_music);
        return super.onCreateOptionsMenu(menu);    
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	if(playingMusic)
    		menu.findItem(1).setTitle(R.string.stop_music);
    	else
    		menu.findItem(1).setTitle(R.string.play_music);
        return super.onPrepareOptionsMenu(menu);
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                if (playingMusic) {
                	if (player != null) {
                		player.pause();
                	}
                } else {
                	// The player is made on first play and kept afterwards, so a later start after
                	// pause resumes the same looping track.
                	if (player == null) {
                		player = MediaPlayer.create(this, R.raw.poploop);
                		player.setLooping(true);
                		player.setVolume(0.6f, 0.6f);
                	}
                	player.start();
                }
                // The flag flips after either branch, keeping it in step with what the menu last
                // asked for.
                playingMusic = !playingMusic;
                return true;
        }
        return super.onOptionsItemSelected(item);
    }  
}
