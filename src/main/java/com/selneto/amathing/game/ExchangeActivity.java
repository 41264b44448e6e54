/*
 * Runs a calculator-style keypad on which the player types one number or one operator, then stamps
 * it onto a wildcard tile and returns the value to the caller. onCreate wires every key to onClick
 * and slides the tile in from above. onClick routes digits, sign toggling and operators into
 * lcdContent_, the one text buffer all the methods share, and refreshes the display after each
 * key. stampTile puts the buffer into the result intent as "value" with RESULT_OK, turns the tile
 * into the typed kind and starts the slide-out, whose end finishes the activity. Leaving by Cancel
 * or back before any stamp returns RESULT_CANCELED.
 */
package com.selneto.amathing.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selneto.amathing.R;
import com.selneto.amathing.SoundManager;
import com.selneto.amathing.model.Tile;
import com.selneto.amathing.model.Tile.TileType;

public class ExchangeActivity extends Activity implements OnClickListener, AnimationListener
{
    /**
     * lcd_ shows lcdContent_, which holds one token: either digits with an optional leading minus,
     * or a single operator symbol.
     */
    protected TextView lcd_;
    protected String lcdContent_;
    protected TileView tileView_;
    protected Tile tile_;
    protected FrameLayout tileHolder_;
    protected ImageView glow_;
    /**
     * Both animations report to onAnimationEnd, which tells them apart by reference.
     */
    protected Animation tileComes_;
    protected Animation tileGoes_;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.base_game_input);

        // result is cancel by default. It sets to ok when the user input a value
        setResult(ExchangeActivity.RESULT_CANCELED);
        
        ((Button) findViewById(R.id.input_key_1)).setOnClickListener(this);  // 1
        ((Button) findViewById(R.id.input_key_2)).setOnClickListener(this);  // 2
        ((Button) findViewById(R.id.input_key_3)).setOnClickListener(this);  // 3
        ((Button) findViewById(R.id.input_key_4)).setOnClickListener(this);  // 4
        ((Button) findViewById(R.id.input_key_5)).setOnClickListener(this);  // 5
        ((Button) findViewById(R.id.input_key_6)).setOnClickListener(this);  // 6
        ((Button) findViewById(R.id.input_key_7)).setOnClickListener(this);  // 7
        ((Button) findViewById(R.id.input_key_8)).setOnClickListener(this);  // 8
        ((Button) findViewById(R.id.input_key_9)).setOnClickListener(this);  // 9
        ((Button) findViewById(R.id.input_key_zero)).setOnClickListener(this); // 0
        ((Button) findViewById(R.id.input_key_plusminus)).setOnClickListener(this); // +/-
        ((Button) findViewById(R.id.input_key_divi)).setOnClickListener(this);  // /
        ((Button) findViewById(R.id.input_key_multip)).setOnClickListener(this);// *
        ((Button) findViewById(R.id.input_key_minus)).setOnClickListener(this); // -
        ((Button) findViewById(R.id.input_key_plus)).setOnClickListener(this);  // +
        ((Button) findViewById(R.id.input_key_equal)).setOnClickListener(this);  // =
        ((Button) findViewById(R.id.input_key_ce)).setOnClickListener(this); // CE
        ((Button) findViewById(R.id.input_key_enter)).setOnClickListener(this); // Intro
        ((Button) findViewById(R.id.input_key_cancel)).setOnClickListener(this); // Cancel
        
        // Tile to input
        tileHolder_ = (FrameLayout)findViewById(R.id.input_tile_holder);
        // The glow is shown only while a stamped tile slides away.
        glow_ = (ImageView)findViewById(R.id.input_printing_glow);
        glow_.setVisibility(View.GONE);
        
        // Wildcard tile shown until a value is stamped
        tile_ = new Tile()
                .setType(Tile.TileType.TILE_TYPE_WILDCARD)
                .setModifier(Tile.TileModifier.TILE_MODIFIER_WILDCARD);
        // tileView_ shows tile_, which setTileStamp changes in place before tile_ is set on the
        // view again.
        tileView_ = new TileView(this);
        tileView_.setTile(tile_);

        tileHolder_.addView(tileView_);
        tileView_.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        tileHolder_.setVisibility(View.VISIBLE);

        // Slides the tile holder down from 1000 pixels above into place over 500 ms, after a 500
        // ms delay; when it ends, the fit sound plays.
        tileComes_ = new TranslateAnimation(0, 0, -1000f, 0);
        tileComes_.setDuration(500);
        tileComes_.setStartOffset(500);
        tileComes_.setAnimationListener(this);

        tileHolder_.startAnimation(tileComes_);
        
        // The string shown in the lcd. RAZ
        lcdContent_ = new String();

        lcd_ = (TextView) findViewById(R.id.input_lcd);
        lcd_.setTypeface(Typeface.createFromAsset(getAssets(), "DisplayOTF.otf"));
    }

    // OnClickListener
    public void onClick(View v)
    {
        int id = v.getId();

        // Operator keys call typeOperator and then stampTile. With an empty display the operator
        // itself is stamped; with "53" displayed the operator is ignored and 53 is stamped
        // instead.
        if      (id == R.id.input_key_1)  typeNumber("1");
        else if (id == R.id.input_key_2)  typeNumber("2");
        else if (id == R.id.input_key_3)  typeNumber("3");
        else if (id == R.id.input_key_4)  typeNumber("4");
        else if (id == R.id.input_key_5)  typeNumber("5");
        else if (id == R.id.input_key_6)  typeNumber("6");
        else if (id == R.id.input_key_7)  typeNumber("7");
        else if (id == R.id.input_key_8)  typeNumber("8");
        else if (id == R.id.input_key_9)  typeNumber("9");
        else if (id == R.id.input_key_zero)  typeNumber("0");
        else if (id == R.id.input_key_plusminus)  typePlusMinus();
        else if (id == R.id.input_key_divi) { typeOperator("÷"); stampTile(); }
        else if (id == R.id.input_key_multip) { typeOperator("x"); stampTile(); }
        else if (id == R.id.input_key_minus) { typeOperator("-"); stampTile(); }
        else if (id == R.id.input_key_plus) { typeOperator("+"); stampTile(); }
        else if (id == R.id.input_key_equal) { typeOperator("="); stampTile(); }
        else if (id == R.id.input_key_ce) lcdContent_ = "";  // RAZ
        else if (id == R.id.input_key_enter)
        {
            stampTile();
        }
        else if (id == R.id.input_key_cancel)
        {
            // Cancel finishes without changing the result, so it stays RESULT_CANCELED unless a
            // stamp already set RESULT_OK.
            finish();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }

        // Runs after every key, so the display always matches lcdContent_, including after CE
        // empties it.
        lcd_.setText(lcdContent_);
    }

    // Appends the number to type to the lcd
    protected void typeNumber(String s)
    {
        // Numbers are limited to two characters. An empty buffer takes the digit. A one-character
        // buffer takes it only if that character is an ASCII digit (0x30 to 0x39), so "5" then "3"
        // gives "53", while "+" blocks any digits. A two-character buffer takes it only if its
        // second byte is 0x2d, the ASCII hyphen.
        if (lcdContent_.length() == 0)
        {
            // Nothing on the lcd
            lcdContent_ = s;
        }
        else if (lcdContent_.length() == 1)
        {
            // Only one char. Cannot be a "-"
            if ((lcdContent_.getBytes()[0] >= 0x30) && (lcdContent_.getBytes()[0] <= 0x39))
                lcdContent_ += s;
        }
        else if (lcdContent_.length() == 2)
        {
            // Two chars. If the last one is a "-" append the number
            if (lcdContent_.getBytes()[1] == 0x2d)
                lcdContent_ += s;
        }
    }

    // Toggles the sign of the number on the lcd
    protected void typePlusMinus()
    {
        // Parses the buffer and negates it, so "53" becomes "-53" and "-53" becomes "53". An
        // operator or an empty buffer fails to parse and is left as it is.
        try
        {
            int num = Integer.valueOf(lcdContent_);
            lcdContent_ = String.valueOf(-num);
        }
        catch (NumberFormatException e)  { /* Do nothing */ }
    }

    // Puts the operator to type on the lcd, if there's nothing on it
    protected void typeOperator(String s)
    {
        // An operator is taken only when the buffer is empty, so a typed number is never
        // overwritten.
        if (lcdContent_.length() == 0)
            lcdContent_ = s;
    }

    /**
     * An empty buffer stamps nothing, so Enter on a blank display is ignored.
     */
    protected void stampTile()
    {
        // Only add tile to "print" if there's a value on the lcd
        if (lcdContent_.length() != 0)
        {
            // The launching intent is reused as the result, so the caller gets back its own extras
            // plus "value", the buffer text such as "-7" or "x".
            Intent intent = getIntent();

            intent.putExtra("value", lcdContent_);

            setResult(ExchangeActivity.RESULT_OK, intent);

            setTileStamp();
            tileView_.setTile(tile_);
            glow_.setVisibility(View.VISIBLE);

            SoundManager.getInstance().play(SoundManager.Sound.SOUND_TILE_PRINTING);

            // Slides the holder 1000 pixels up over 500 ms, after a 500 ms pause in which the
            // printed tile stays visible; its end finishes the activity.
            tileGoes_ = new TranslateAnimation(0, 0, 0, -1000f);
            tileGoes_.setStartOffset(500);
            tileGoes_.setDuration(500);
            tileGoes_.setAnimationListener(this);

            tileHolder_.startAnimation(tileGoes_);
        }
    }

    // AnimationListener
    public void onAnimationEnd(Animation animation)
    {
        // The end of the slide-out hides the glow and the tile and closes the activity with the
        // result stampTile already set. The end of the slide-in only plays a sound.
        if (animation == tileGoes_)
        {
            glow_.setVisibility(View.GONE);
            tileHolder_.setVisibility(View.GONE);
            finish();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        else if (animation == tileComes_)
        {
            SoundManager.getInstance().play(SoundManager.Sound.SOUND_FIT_TILE);
        }
    }
    public void onAnimationRepeat(Animation animation)  {}
    public void onAnimationStart(Animation animation)  {}

    // Set the type & value of the tileview
    protected void setTileStamp()
    {
        if (lcdContent_.length() != 0)
        {
            // Operator symbols map to operator tile types; anything else is parsed as a number.
            if (lcdContent_.equals("÷"))           tile_.setType(TileType.TILE_TYPE_DIV);
            else if (lcdContent_.equals("x"))  	   tile_.setType(TileType.TILE_TYPE_MULT);
            else if (lcdContent_.equals("-"))  	   tile_.setType(TileType.TILE_TYPE_SUB);
            else if (lcdContent_.equals("+"))  	   tile_.setType(TileType.TILE_TYPE_SUM);
            else if (lcdContent_.equals("="))  	   tile_.setType(TileType.TILE_TYPE_EQUALS);
            else
            {
                // Its a number
                int number = Integer.valueOf(lcdContent_);
                // The one-digit type covers -9 to 9, so -7 is one digit while 12 and -53 take the
                // two-digit type; the stored value keeps its sign.
                if ((number >= -9) && (number <= 9))  tile_.setType(TileType.TILE_TYPE_1DIGIT);
		else   tile_.setType(TileType.TILE_TYPE_2DIGITS);
                tile_.setValue(number);
            }
        }
    }

}
