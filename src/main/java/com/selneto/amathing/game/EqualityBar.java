/*
 * Shows one row holding an equality the player formed, preceded by bonus badges, and can briefly
 * cover that row with an animated error banner. A horizontal LinearLayout holds the badges and
 * tile views. Both setEqualityToDisplay overloads empty that layout and refill it in the order
 * cascade badge, chain badge, amathing badge, tiles, reusing views built once in the constructor.
 * showBannerMessage hides the row, runs a 2.5 second scale animation on a red text view and plays
 * an error sound; onAnimationEnd then hides the banner and shows the row again.
 */
package com.selneto.amathing.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selneto.amathing.R;
import com.selneto.amathing.SoundManager;
import com.selneto.amathing.game.engine.Formula;
import com.selneto.amathing.model.Board;
import com.selneto.amathing.model.Tile;

import java.util.ArrayList;

public class EqualityBar extends RelativeLayout implements AnimationListener
{
    /**
     * Row container; it only ever receives views created in the constructor, so refilling it never
     * builds new views.
     */
    protected LinearLayout tileHolder_;
    protected ArrayList<Bitmap> tileBitmaps_;
    protected ArrayList<Canvas> tileCanvas_;
    protected ArrayList<TileView> tileViews_;
    protected ArrayList<ImageView> tileImages_;
    protected ArrayList<ImageView> cascadeView_;
    protected ImageView chainView_;
    protected ImageView amathingView_;
    protected TextView bannerView_;

    /**
     * contentGravity is applied to both this layout and the tile row; for example, Gravity.CENTER
     * centres the row both ways.
     */
    public EqualityBar(Context context, int contentGravity)
    {
        super(context);
        
        tileHolder_ = new LinearLayout(context);
        tileHolder_.setOrientation(LinearLayout.HORIZONTAL);
        addView(tileHolder_);
        setGravity(contentGravity);
        tileHolder_.setGravity(contentGravity);

        tileViews_ = new ArrayList<TileView>();
	tileCanvas_ = new ArrayList<Canvas>();
        tileBitmaps_ = new ArrayList<Bitmap>();
	tileImages_ = new ArrayList<ImageView>();
        // Builds nine reusable tile views (indices 0 through 8), each with a 50 by 50 ARGB bitmap,
        // a canvas drawing into it and an image view. The display methods index tileViews_ by tile
        // position, so a formula or list may hold at most nine tiles.
        for (int i = 0; i <= 8; ++i)
	{
	    tileViews_.add(new TileView(context, true));
            Bitmap _bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
            tileBitmaps_.add(_bitmap);
            tileCanvas_.add(new Canvas(_bitmap));

            ImageView _tileImage = new ImageView(context);
            _tileImage.setScaleType(ScaleType.FIT_CENTER);
            tileImages_.add(_tileImage);
	}

        // Four cascade badges: index 0 serves a cascade count of 1, and indices 1, 2 and 3 serve
        // counts of 2, 3, and 4 or more.
        cascadeView_ = new ArrayList<ImageView>();
        cascadeView_.add(new ImageView(getContext()));
        cascadeView_.add(new ImageView(getContext()));
        cascadeView_.add(new ImageView(getContext()));
        cascadeView_.add(new ImageView(getContext()));

        cascadeView_.get(0).setImageResource(R.drawable.icon_bonus_cascade);
        cascadeView_.get(1).setImageResource(R.drawable.icon_bonus_cascade_20);
        cascadeView_.get(2).setImageResource(R.drawable.icon_bonus_cascade_40);
        cascadeView_.get(3).setImageResource(R.drawable.icon_bonus_cascade_80);

        cascadeView_.get(0).setScaleType(ScaleType.FIT_CENTER);
        cascadeView_.get(1).setScaleType(ScaleType.FIT_CENTER);
        cascadeView_.get(2).setScaleType(ScaleType.FIT_CENTER);
        cascadeView_.get(3).setScaleType(ScaleType.FIT_CENTER);

        cascadeView_.get(0).setAdjustViewBounds(true);
        cascadeView_.get(1).setAdjustViewBounds(true);
        cascadeView_.get(2).setAdjustViewBounds(true);
        cascadeView_.get(3).setAdjustViewBounds(true);

        chainView_ = new ImageView(getContext());
        chainView_.setImageResource(R.drawable.icon_bonus_10);
        chainView_.setScaleType(ScaleType.FIT_CENTER);
        chainView_.setAdjustViewBounds(true);

        amathingView_ = new ImageView(getContext());
        amathingView_.setImageResource(R.drawable.icon_bonus_amathing);
        amathingView_.setScaleType(ScaleType.FIT_CENTER);
        amathingView_.setAdjustViewBounds(true);
        
        // The banner fills this layout and is added after the row, so it draws above it; it stays
        // GONE until showBannerMessage.
        bannerView_ = new TextView(context);
        bannerView_.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        bannerView_.setBackgroundColor(Color.RED);
        bannerView_.setTextColor(Color.YELLOW);
        bannerView_.setGravity(Gravity.CENTER);

        bannerView_.setVisibility(View.GONE);
        bannerView_.setTextSize(0.6f * bannerView_.getHeight());

        addView(bannerView_);
    }

    public void setEqualityToDisplay(int cascadeCount, boolean chain, boolean amathing, Formula formula, Board board)
    {
        // Every child must be removed first because the same badge and tile views are added again,
        // and Android refuses to add a view that already has a parent.
        tileHolder_.removeAllViews();

        // A cascade count of 0 or below adds no badge. Counts 1, 2 and 3 pick the matching badge,
        // and any count of 4 or more, such as 7, uses the last one.
        if (cascadeCount == 1)
            tileHolder_.addView(cascadeView_.get(0));
        else if (cascadeCount == 2)
            tileHolder_.addView(cascadeView_.get(1));
        else if (cascadeCount == 3)
            tileHolder_.addView(cascadeView_.get(2));
        else if (cascadeCount >= 4)
            tileHolder_.addView(cascadeView_.get(3));

        if (chain)
            tileHolder_.addView(chainView_);

        if (amathing)
            tileHolder_.addView(amathingView_);

        // Tile i is resolved against the board and placed in reused view i. A five-tile formula
        // fills views 0 to 4 and leaves the rest out of the row.
        for (int i=0; i<formula.getNumTiles(); ++i)
        {
            Tile _tile = formula.getTile(i, board);
            tileViews_.get(i).setTile(_tile);
            tileHolder_.addView(tileViews_.get(i));
        }
    }
    
    /**
     * Works like the formula overload but takes the tiles directly, in list order; the list may
     * hold at most nine tiles.
     */
    public void setEqualityToDisplay(int cascadeCount, boolean chain, boolean amathing, ArrayList<Tile> tiles)
    {
        tileHolder_.removeAllViews();

        if (cascadeCount == 1)
            tileHolder_.addView(cascadeView_.get(0));
        else if (cascadeCount == 2)
            tileHolder_.addView(cascadeView_.get(1));
        else if (cascadeCount == 3)
            tileHolder_.addView(cascadeView_.get(2));
        else if (cascadeCount >= 4)
            tileHolder_.addView(cascadeView_.get(3));

        if (chain)
            tileHolder_.addView(chainView_);

        if (amathing)
            tileHolder_.addView(amathingView_);

        int i = 0;
        for (Tile t: tiles)
        {
            tileViews_.get(i).setTile(t);
            tileHolder_.addView(tileViews_.get(i));
            ++i;
        }
    }

    @SuppressLint("NewApi")
    public void showBannerMessage(String message)
    {
        bannerView_.setText(message);
        bannerView_.setVisibility(View.VISIBLE);
        bannerView_.bringToFront();
        bannerView_.setTextSize(10.0f);
        // The tile row stays hidden while the banner is up; onAnimationEnd restores it.
        tileHolder_.setVisibility(View.GONE);

        // View pivots exist only from API 11. The scale animations below also set their own pivots
        // at the view's centre.
        if (Build.VERSION.SDK_INT >= 11)
        {
            bannerView_.setPivotX(bannerView_.getWidth()/2);
            bannerView_.setPivotY(bannerView_.getHeight()/2);
        }

        // Passing false keeps each child's own interpolator. The banner grows from nothing with a
        // bounce from 0 to 1000 ms, holds from 1000 to 2000 ms, then shrinks with a bounce from
        // 2000 to 2500 ms.
        AnimationSet _set = new AnimationSet(false);

        Animation _on = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        _on.setInterpolator(new BounceInterpolator());
        _on.setDuration(1000);
        _set.addAnimation(_on);
        
        // A translation by zero moves nothing; it only keeps the set running through the
        // one-second hold between the two scales.
        Animation _wait = new TranslateAnimation(0, 0, 0, 0);
        _wait.setStartOffset(1000);
        _wait.setDuration(1000);
        _set.addAnimation(_wait);

        Animation _off = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        _off.setInterpolator(new BounceInterpolator());
        _off.setStartOffset(2000);
        _off.setDuration(500);
        _set.addAnimation(_off);

        _set.setAnimationListener(this);
        _set.setFillAfter(false);

        // setAnimation attaches the set instead of starting it at once. It begins when the banner
        // is next drawn, which the visibility change above brings about.
        bannerView_.setAnimation(_set);

        SoundManager.getInstance().play(SoundManager.Sound.SOUND_MESSAGE_ERROR);
    }

    // AnimationListener
    public void onAnimationEnd(Animation animation)
    {
        // Runs once the whole set ends, about 2.5 seconds after it starts, and undoes the
        // visibility changes made in showBannerMessage.
        bannerView_.setVisibility(View.GONE);
        tileHolder_.setVisibility(View.VISIBLE);
    }
    public void onAnimationRepeat(Animation animation) {}
    public void onAnimationStart(Animation animation) {}
    
}
