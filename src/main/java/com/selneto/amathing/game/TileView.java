package com.selneto.amathing.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selneto.amathing.R;
import com.selneto.amathing.SoundManager;
import com.selneto.amathing.model.Tile;
import com.selneto.amathing.model.Tile.TileModifier;
import com.selneto.amathing.model.Tile.TileType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The class for managing an atomic tile (a simple tile, not a tile structure).
 */
public class TileView extends RelativeLayout {

  /**
   * Drawing state.
   */
  protected Canvas tileCanvas_;
  protected Paint paint_;
  protected BlurMaskFilter blur_;
  protected Bitmap tileSnapshot_;
  protected static RectF clip_;

  /**
   * Values of additional tile parameters.
   */
  protected float shiftH_;
  protected float shiftV_;
  protected boolean selected_;
  protected boolean highlighted_;
  protected int timesPressed_;

  /**
   * GUI controls.
   */
  protected Tile tile_;
  protected View tileView_;
  protected RelativeLayout tileLayout_;
  protected ImageView tileBase_;
  protected ImageView tileAnimView_;
  protected TextView tileValue_;
  protected TextView tileCorner_;
  protected AnimationDrawable tileAnimation_;

  /**
   * Artwork.
   */
  protected static HashMap<TileType, Bitmap> tileBgType_;
  protected static HashMap<TileModifier, Bitmap> tileBg_;
  protected static HashMap<TileModifier, Bitmap> tileBgSelected_;
  protected static Bitmap tileBgEquality_;
  protected static ArrayList<Bitmap> tileBgElectrified_;
  protected static ArrayList<Bitmap> tileBgStuck_;
  protected static Bitmap operatorWildcard_;

  /**
   * A utility field which records the hole tile(empty tile which takes up space in tile layouts).
   */
  public static Tile tileHole;

  /**
   * True if corner points are shown.
   */
  protected static boolean showCorner_ = true;


  /**
   * Constructor which creates a standard tile view.
   * 
   * @param context
   *          A reference to the context
   */
  public TileView(Context context) {

    super(context);

    // Init the view using specified layout.
    initTile(R.layout.base_tile, R.dimen.tile_size);
  }

  /**
   * Constructor which creates a miniature tile view.
   * 
   * @param context
   *          A reference to the context
   * @param mini
   *          Not used; a miniature tile is always created
   */
  public TileView(Context context, boolean mini) {

    super(context);

    // Init the view using specified layout.
    initTile(R.layout.base_tile_mini, R.dimen.tile_size_mini);
  }

  /**
   * Speciifies whether point values are should be shown in tile's corners.
   * 
   * @param show
   *          If true, point values for the tiles are shown in tile's corners.
   */
  public static void setShowCorner(boolean show) {

    showCorner_ = show;
  }

  /**
   * Inits a standard tile view.
   */
  protected void initTile(int tileResource, int tileSize) {

    // Set basic properties.
    setWillNotDraw(false);
    tileView_ =
      // Inflate tile layout...
      View.inflate(getContext(), tileResource, null);
    // Save the view tree of the tile layout.
    tileLayout_ = (RelativeLayout) tileView_.findViewById(R.id.tile_layout);
    tileBase_ = (ImageView) tileView_.findViewById(R.id.tile_background);
    tileValue_ = (TextView) tileView_.findViewById(R.id.tile_value);
    tileCorner_ = (TextView) tileView_.findViewById(R.id.tile_corner);
    tileAnimView_ = (ImageView) tileView_.findViewById(R.id.tile_animation);
    if (tileAnimView_ != null)
      tileAnimView_.setVisibility(View.GONE);
    // The inflated tree has no parent yet and is attached here; the pixel size from the dimension
    // resource is set as this view's own layout params just below.
    addView(tileView_);

    // Set the size of the tile.
    AbsListView.LayoutParams layoutParams =
      new AbsListView.LayoutParams(getContext().getResources().getDimensionPixelSize(tileSize), getContext().getResources()
        .getDimensionPixelSize(tileSize));
    setLayoutParams(layoutParams);

    // If this is the first instance of the tile, create artwork for
    // any
    // background image type...
    if (tileBg_ == null) {

      // Create artwork for tile background type bitmaps.
      tileBgType_ = new HashMap<TileType, Bitmap>();
      tileBgType_.put(TileType.TILE_TYPE_1DIGIT,
        BitmapFactory.decodeResource(getResources(), R.drawable.tile_background_dummy));
      tileBgType_.put(TileType.TILE_TYPE_2DIGITS,
        BitmapFactory.decodeResource(getResources(), R.drawable.tile_background_dummy));
      tileBgType_.put(TileType.TILE_TYPE_DIV,
        BitmapFactory.decodeResource(getResources(), R.drawable.tile_background_operator_nonequal));
      tileBgType_.put(TileType.TILE_TYPE_DUMMY,
        BitmapFactory.decodeResource(getResources(), R.drawable.tile_background_dummy));
      tileBgType_.put(TileType.TILE_TYPE_EQUALS,
        BitmapFactory.decodeResource(getResources(), R.drawable.tile_background_operator_equal));
      tileBgType_.put(TileType.TILE_TYPE_MULT,
        BitmapFactory.decodeResource(getResources(), R.drawable.tile_background_operator_nonequal));
      tileBgType_.put(TileType.TILE_TYPE_SUB,
        BitmapFactory.decodeResource(getResources(), R.drawable.tile_background_operator_nonequal));
      tileBgType_.put(TileType.TILE_TYPE_SUM,
        BitmapFactory.decodeResource(getResources(), R.drawable.tile_background_operator_nonequal));

      // Create artwork for tile background modifier bitmaps.
      tileBg_ = new HashMap<TileModifier, Bitmap>();
      tileBg_.put(TileModifier.TILE_MODIFIER_NONE,
        BitmapFactory.decodeResource(getResources(), R.drawable.tile_background_dummy));
      tileBg_.put(TileModifier.TILE_MODIFIER_WILDCARD,
        BitmapFactory.decodeResource(getResources(), R.drawable.tile_background_wildcard));
      tileBg_.put(TileModifier.TILE_MODIFIER_X2,
        BitmapFactory.decodeResource(getResources(), R.drawable.tile_background_multx2));
      tileBg_.put(TileModifier.TILE_MODIFIER_X3,
        BitmapFactory.decodeResource(getResources(), R.drawable.tile_background_multx3));
      tileBg_.put(TileModifier.TILE_MODIFIER_X4,
        BitmapFactory.decodeResource(getResources(), R.drawable.tile_background_multx4));

      // Create the alternatives for selected state.
      tileBgSelected_ = new HashMap<TileModifier, Bitmap>();
      tileBgSelected_.put(TileModifier.TILE_MODIFIER_NONE,
        BitmapFactory.decodeResource(getResources(), R.drawable.tile_background_selected));
      tileBgSelected_.put(TileModifier.TILE_MODIFIER_WILDCARD,
        BitmapFactory.decodeResource(getResources(), R.drawable.tile_background_wildcard_selected));
      tileBgSelected_.put(TileModifier.TILE_MODIFIER_X2,
        BitmapFactory.decodeResource(getResources(), R.drawable.tile_background_multx2_selected));
      tileBgSelected_.put(TileModifier.TILE_MODIFIER_X3,
        BitmapFactory.decodeResource(getResources(), R.drawable.tile_background_multx3_selected));
      tileBgSelected_.put(TileModifier.TILE_MODIFIER_X4,
        BitmapFactory.decodeResource(getResources(), R.drawable.tile_background_multx4_selected));

      // And, create the alternative for the equality state.
      tileBgEquality_ = BitmapFactory.decodeResource(getResources(), R.drawable.tile_background_equality);

      // Construct the bitmaps used for electrification of the tile.
      tileBgElectrified_ = new ArrayList<Bitmap>();
      tileBgElectrified_.add(BitmapFactory.decodeResource(getResources(), R.drawable.tile_background_electrified));
      tileBgElectrified_.add(BitmapFactory.decodeResource(getResources(), R.drawable.tile_background_electrified));
      tileBgElectrified_.add(BitmapFactory.decodeResource(getResources(), R.drawable.tile_background_electrified));
      tileBgElectrified_.add(BitmapFactory.decodeResource(getResources(), R.drawable.tile_background_electrified));

      // Construct the bitmaps used for stagnation of the tile.
      tileBgStuck_ = new ArrayList<Bitmap>();
      tileBgStuck_.add(BitmapFactory.decodeResource(getResources(), R.drawable.tile_background_stucked));
      tileBgStuck_.add(BitmapFactory.decodeResource(getResources(), R.drawable.tile_background_stucked));
      tileBgStuck_.add(BitmapFactory.decodeResource(getResources(), R.drawable.tile_background_stucked));

      // The artwork representing a wildcard operator...
      operatorWildcard_ = BitmapFactory.decodeResource(getResources(), R.drawable.tile_operator_wildcard);
    }

    // Init the rest of the fields with defaults.
    shiftH_ = 0.0f;
    shiftV_ = 0.0f;
    selected_ = false;
    highlighted_ = false;
    timesPressed_ = 0;

    // Init the hole tile reference.
    tileHole = new Tile();

    // Init the state of clipping rectangle.
    clip_ = new RectF(-5000.0f, -5000.0f, 5000.0f, 5000.0f);
  }

  /**
   * Returns the tile represented by this object.
   * 
   * @return The tile represented by this object
   */
  public Tile getTile() {

    return tile_;
  }

  /**
   * Sets the tile associated with this object.
   * 
   * @param tile
   *          A tile to be set
   */
  public void setTile(Tile tile) {

    // Save the new tile...
    this.tile_ = tile;

    // Compose the corner text for tile's corner points.
    String cornerText = "";
    // Hole tiles never show corner text. When the tile has several point rules, the priority is
    // addition first, then a multiplier other than 1, then direct points. For example, addition 0
    // with times 3 shows "x3".
    if (showCorner_ && this.tile_.getType() != TileType.TILE_TYPE_HOLE) {
      // If this has addition set, show it on corner.
      if (this.tile_.getPointsAddition() != 0) {
        cornerText = "+" + tile_.getPointsAddition();
      }
      // Otherwise, show the multiplicative value, as a threshold.
      else if (this.tile_.getPointsTimes() != 1) {
        cornerText = "x" + tile_.getPointsTimes();
      }
      // As a final resort, show the direct points added by the tile.
      else if (this.tile_.getPointsDirect() != 0) {
        cornerText = String.valueOf(tile_.getPointsDirect());
      }
    }

    // Set the text values contained by this tile.
    tileValue_.setText(this.tile_.getSymbol());
    if (tileCorner_ != null)
      tileCorner_.setText(cornerText);

    // Update the tile background.
    setTileBgImage();
  }

  /**
   * Forces a tile representation update.
   */
  public void tileChanged() {

    setTile(this.tile_);
  }

  /**
   * Sets the tile background image based on the attributes of the tile.
   */
  protected void setTileBgImage() {

    // If the tileView_ does not represent an existing tile, just return.
    if (this.tile_ == null || this.tile_.getType() == TileType.TILE_TYPE_HOLE) {
      // Set the hole tile in the main layer.
      tileBase_.setImageResource(R.drawable.tile_no);

      // Reset the animation if any is running.
      if (tileAnimView_ != null) {
        tileAnimView_.setImageBitmap(null);
        tileAnimView_.setBackgroundResource(0);
      }

      return;
    }

    // If this is a modifier referring to electrification of the tile,
    // select a proper image based on the selected state and number of
    // times the tile is pressed..
    if (this.tile_.getModifier() == TileModifier.TILE_MODIFIER_ELECTRIFIED) {

      // Do note that, the index position is bounded by it's maximum...
      int ipos = timesPressed_ < 3 ? timesPressed_ : 3;
      // The index is clamped to 3, the last of the four electrified bitmaps, so presses past the
      // third keep showing the final frame instead of running past the end of the list.
      tileBase_.setImageBitmap(tileBgElectrified_.get(ipos));
    }
    // The same for stagnation...
    else if (this.tile_.getModifier() == TileModifier.TILE_MODIFIER_STUCK) {

      // Do note that, the index position is bounded by it's maximum...
      int ipos = timesPressed_ < 2 ? timesPressed_ : 2;
      // The index is clamped to 2, the last of the three stuck bitmaps; with timesPressed_ at 5
      // the tile still shows the bitmap at index 2.
      tileBase_.setImageBitmap(tileBgStuck_.get(ipos));

      // Reset the animation if any is running.
      if (tileAnimView_ != null) {
        tileAnimView_.setVisibility(View.GONE);
      }
    }
    // Change the image as in case of wildcard operator...
    else if (this.tile_.getModifier() == TileModifier.TILE_MODIFIER_WILDCARD
      && this.tile_.getType() == TileType.TILE_TYPE_WILDCARD) {

      // Take care to add a visual selection effect.
      if (isAsSelected())
        tileBase_.setImageBitmap(tileBgSelected_.get(TileModifier.TILE_MODIFIER_WILDCARD));
      else
        tileBase_.setImageBitmap(tileBg_.get(TileModifier.TILE_MODIFIER_WILDCARD));

      // Assign a proper animation if any.
      if (tileAnimView_ != null) {
        tileAnimView_.setVisibility(View.VISIBLE);
        tileAnimView_.setImageBitmap(operatorWildcard_);
        tileAnimView_.setBackgroundResource(0);
      }
    }
    // Change the image as in case of wildcard digit...
    else if (this.tile_.getType() == TileType.TILE_TYPE_WILDCARD) {

      // Take care to add a visual selection effect.
      if (isAsSelected())
        tileBase_.setImageBitmap(tileBgSelected_.get(TileModifier.TILE_MODIFIER_WILDCARD));
      else
        tileBase_.setImageBitmap(tileBg_.get(TileModifier.TILE_MODIFIER_WILDCARD));

      // Reset the animation if any is running.
      if (tileAnimView_ != null) {
        tileAnimView_.setVisibility(View.GONE);
      }
    }
    // For remaining cases, select the image based on whether the
    // tileView_ is a digit or an operator.
    else {

      // Is this highlighted because it needs to be modified.
      if (isHighlighted()) {
        tileBase_.setImageBitmap(tileBgEquality_);
      }
      // Or, this is simply not a wildcard or special tile...
      else {
        // If this tileView has no selection highlight, show it's
        // default representation.
        if (!isAsSelected()) {

          // Set the type based background at first...
          if (this.tile_.getModifier() == TileModifier.TILE_MODIFIER_NONE) {
            tileBase_.setImageBitmap(tileBgType_.get(this.tile_.getType()));
          } else {
            // Override the background with modifier based bitmap.
            tileBase_.setImageBitmap(tileBg_.get(this.tile_.getModifier()));
          }
        } else {
          // Since the tile is selected, show a specific selection image.
          tileBase_.setImageBitmap(tileBgSelected_.get(this.tile_.getModifier()));
        }
      }

      // Reset the animation if any is running.
      if (tileAnimView_ != null) {
        tileAnimView_.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Sets the selection flag of the tile.
   * 
   * @param selected
   *          True if tile is set as selected
   */
  public void setAsSelected(boolean selected) {

    // Take care no to modify the state if the same state is requested.
    if (selected != selected_) {
      // If this is a tile which can be electrified, do some additional
      // work after tile is selected...
      if (tile_.getModifier() == TileModifier.TILE_MODIFIER_ELECTRIFIED) {
        // An electrified tile counts only presses that select it; a deselect request still falls
        // through to the redraw and the click sound below.
        if (selected) {
          // The press counter only moves when the animation view exists, so the mini layout, which
          // may lack that view, keeps showing the first electrified bitmap.
          if (tileAnimView_ != null) {
            // Increment the pressed count to get a suitable bitmap.
            timesPressed_++;

            // Save the current animation and start a new one.
            tileAnimView_.setVisibility(View.VISIBLE);
            tileAnimView_.setBackgroundResource(R.drawable.tile_electric_ray);
            // The background has to be set before it is read back here: the cast relies on the
            // resource being an animation list, and a different drawable would fail with a
            // ClassCastException.
            tileAnimation_ = (AnimationDrawable) tileAnimView_.getBackground();
            // Forcing restart to true makes the frames begin again from the first one on every new
            // selection.
            tileAnimation_.setVisible(true, true);
            tileAnimation_.start();
          }

          // Play the ray sound...
          SoundManager.getInstance().play(SoundManager.Sound.SOUND_RAY_FOR_ELECTRIFIED);
        }
      }
      // Similarly, for a stuck tile...
      else if (tile_.getModifier() == TileModifier.TILE_MODIFIER_STUCK) {
        // A stuck tile plays the cannot-select sound on every change request, selecting or not,
        // and then the shared click sound as well.
        if (selected)
          timesPressed_++;

        // Play the not yet unstuck sound...
        SoundManager.getInstance().play(SoundManager.Sound.SOUND_CANNOT_SELECT);
      }

      // Process selection, if selection state can be altered...
      else {
        // Only tiles that are neither electrified nor stuck change selected_, so those two kinds
        // never count as selected; a press on them only raises timesPressed_, which moves them to
        // their next bitmap.
        selected_ = selected;

        if (selected_) {
          if (tileAnimView_ != null) {
            // Save the current animation and start a new one.
            tileAnimView_.setVisibility(View.VISIBLE);
            tileAnimView_.setBackgroundResource(R.drawable.tile_wave);
            tileAnimation_ = (AnimationDrawable) tileAnimView_.getBackground();
            tileAnimation_.setVisible(true, true);
            tileAnimation_.start();
          }
        }
      }

      // Redraw after the counters and flags change, because the background index and the selected
      // bitmaps are read from them.
      setTileBgImage();

      // Play the tile clicked sound.
      SoundManager.getInstance().play(SoundManager.Sound.SOUND_TILE_CLICK);
    }
  }

  /**
   * Check if the tile is currently selected.
   * 
   * @return True if the tile is selected
   */
  public boolean isAsSelected() {

    return selected_;
  }

  /**
   * Speciifies whether the tile can be selected.
   * 
   * @return True if the tile can be selected
   */
  public boolean canSelect() {

    // Tiles which are electrified, stuck or are holes cannot be
    // selected.
    if (tile_.getModifier() == TileModifier.TILE_MODIFIER_ELECTRIFIED
      || tile_.getModifier() == TileModifier.TILE_MODIFIER_STUCK || tile_.getType() == TileType.TILE_TYPE_HOLE)
      return false;
    // Other tiles are selectable.
    else
      return true;
  }

  /**
   * Sets the highlight flag of the tile.
   * 
   * @param highlighted
   *          True if tile is set as highlighted
   */
  public void setHighlighted(boolean highlighted) {

    // Take care no to modify the state, if the same state is requested.
    if (highlighted_ != highlighted) {
      // Store the highlight state.
      highlighted_ = highlighted;

      // Switch the image based on the highlight state.
      setTileBgImage();

    }
  }

  /**
   * Check if the tile is currently highlighted.
   * 
   * @return True if the tile is highlighted
   */
  public boolean isHighlighted() {

    return highlighted_;
  }

  /**
   * Sets the shift vector to be applied on the tile.
   * 
   * @param shiftH
   *          Horizontal shift
   * @param shiftV
   *          Vertical shift
   */
  public void setShift(float shiftH, float shiftV) {

    // Carry out changes, only if the shift values are different.
    if (shiftH != shiftH_ || shiftV != shiftV_) {
      // Force a complete repaint.
      invalidate();

      // Save the shift values.
      shiftH_ = shiftH;
      shiftV_ = shiftV;
    }
  }

  /**
   * Returns the horizontal shift currently applied to the tile.
   * 
   * @return Shift on horizontal axis
   */
  public float getShiftH() {

    return shiftH_;
  }

  /**
   * Returns the vertical shift currently applied to the tile.
   * 
   * @return Shift on vertical axis
   */
  public float getShiftV() {

    return shiftV_;
  }
}
