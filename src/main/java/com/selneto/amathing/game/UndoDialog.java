package com.selneto.amathing.game;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selneto.amathing.R;

/**
 * A confirmation dialog for the undo operation.
 */
public class UndoDialog extends Activity {

  /**
   * Activity interface.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // Make the audio volume adjustment affect the volume when playing a
    // game.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    // Setup the window layout we wish to use...
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.base_dialog_yes_no);

    // Save local context.
    Bundle extras = getIntent().getExtras();
    // The caller must supply "remaining_undos"; with no extras at all, getExtras returns null and
    // this line throws.
    int remainingUndos = extras.getInt("remaining_undos");

    // Cancellation is the default result.
    setResult(Activity.RESULT_CANCELED);

    // Set the text of the window header...
    TextView text = (TextView) findViewById(R.id.yesno_header);
    text.setText(getString(R.string.game_undo));

    // Set the text of the dialog question...
    text = (TextView) findViewById(R.id.yesno_question);
    // The format string is given the count as its single argument.
    text.setText(String.format(getString(R.string.game_remaining_undos_are_you_sure), remainingUndos));

    // Attach the listener to respond to the dialog.
    Button button = (Button) findViewById(R.id.yesno_yes);
    button.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {

        // Wrap-up the performed action.
        setResult(Activity.RESULT_OK);
        finish();
        // This call has to follow finish() so that the slide animation applies to closing this
        // dialog.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
      }
    });
    button = (Button) findViewById(R.id.yesno_no);
    button.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {

        // Wrap-up the performed action.
        setResult(Activity.RESULT_CANCELED);
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
      }
    });
  }

  /**
   * Disposes the activity.
   */
  @Override
  public void onDestroy() {

    super.onDestroy();
  }
}
