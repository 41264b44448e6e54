/*
 * Shows six tips pages in a swipeable pager with a title, previous and next buttons, and four
 * section tabs that stay in step with the current page. onCreate sets up the tabs and the pager,
 * and a page-change listener then updates buttons, title and tabs whenever the page changes by
 * swipe, arrow button or tab. The adapter inflates each page's layout on demand and fills its
 * text, image or touch-started video from resources. The page index is the shared key: getCount,
 * setPageTitle, setTabs and jumpToSection all assume pages 0 to 5.
 */
package com.selneto.amathing.help;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.AchievementManager;

import java.util.ArrayList;

public class TipsTricksView extends Activity implements View.OnClickListener
{

    protected TipsPages tipsPages_ = null;
    protected TextView title_ = null;
    protected Button buttonNext_ = null;
    protected Button buttonPrev_ = null;
    /**
     * Four tabs in fixed order; indices 0 to 3 map to page groups in setTabs and jumpToSection.
     */
    protected ArrayList<Button> tabs_ = null;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.base_panel_tiptricks);

        title_ = (TextView) findViewById(R.id.tips_title);
        buttonPrev_ = (Button) findViewById(R.id.tips_prev);
        buttonNext_ = (Button) findViewById(R.id.tips_next);
        tabs_ = new ArrayList<Button>();
        tabs_.add((Button) findViewById(R.id.tips_tab1));
        tabs_.add((Button) findViewById(R.id.tips_tab2));
        tabs_.add((Button) findViewById(R.id.tips_tab3));
        tabs_.add((Button) findViewById(R.id.tips_tab4));
        // The activity itself handles tab clicks in onClick, which forwards to jumpToSection.
        tabs_.get(0).setOnClickListener(this);
        tabs_.get(1).setOnClickListener(this);
        tabs_.get(2).setOnClickListener(this);
        tabs_.get(3).setOnClickListener(this);
        // Tab state can be set before the pager exists because setTabs only touches tabs_.
        setTabs(0);
        tipsPages_ = new TipsPages(this);
        FrameLayout holder = (FrameLayout) findViewById(R.id.tips_pages_holder);
        // Clears whatever the layout put in the holder, so the pager is its only child and fills
        // it.
        holder.removeAllViews();
        holder.addView(tipsPages_, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));


        // onPageSelected is the one place that syncs the screen after a page change, so the arrow
        // buttons and tabs only need to change the current item.
        tipsPages_.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            }

            public void onPageSelected(int position)
            {
                setNavigationButtons(position);
                setPageTitle(position);
                setTabs(position);
            }

            public void onPageScrollStateChanged(int arg0)
            {
            }
        });
        buttonPrev_.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                // This button is hidden on the first page by setNavigationButtons, so it normally
                // runs from page 1 or later.
                tipsPages_.setCurrentItem(tipsPages_.getCurrentItem() - 1);
            }
        });
        buttonNext_.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                tipsPages_.setCurrentItem(tipsPages_.getCurrentItem() + 1);
            }
        });
        ImageButton closeButton = (ImageButton) findViewById(R.id.tips_close_button);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                TipsTricksView.this.finish();
            }
        });
        // Initial sync for page 0, because the listener fires only on later page changes.
        setNavigationButtons(0);
        setPageTitle(0);
        AchievementManager.getInstance().onEvent(AchievementManager.AchievementEvent.ACH_EVENT_OPEN_TIPS_TRICKS);
    }

    /**
     * Hidden buttons are INVISIBLE, not GONE, so they keep their layout space.
     */
    protected void setNavigationButtons(int currPage)
    {
        // Next shows while a later page exists: with 6 pages, page 4 shows it (4 < 5) and page 5
        // hides it; prev is hidden only on page 0.
        buttonNext_.setVisibility(currPage < tipsPages_.getAdapter().getCount() - 1 ? View.VISIBLE : View.INVISIBLE);
        buttonPrev_.setVisibility(currPage > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    protected void setPageTitle(int currPage)
    {
        // One title per page index; an index outside 0 to 5 leaves the previous title unchanged.
        switch (currPage)
        {
            case 0:
                title_.setText(getString(R.string.tips_smart1_smart_movements_i));
                break;
            case 1:
                title_.setText(getString(R.string.tips_smart2_smart_movements_ii));
                break;
            case 2:
                title_.setText(getString(R.string.tips_larger_larger_equalities));
                break;
            case 3:
                // Page 3 reuses a title string from the rules resources.
                title_.setText(getString(R.string.rules_evaluation_equality_evaluation));
                break;
            case 4:
                title_.setText(getString(R.string.tips_better_better_scoring));
                break;
            case 5:
                title_.setText(getString(R.string.tips_usability_usability));
        }
    }

    public void onClick(View v)
    {
        jumpToSection((Button) v);
    }

    protected void setTabs(int page)
    {
        for (Button tab : tabs_)
        {
            tab.setSelected(false);
        }
        Button tabToSelect;
        // Maps pages to tabs: pages 0-1 select the first tab, 2-3 the second, 4 the third, and 5
        // or more the fourth; for example page 3 selects the second tab.
        if (page < 2)
        {
            tabToSelect = tabs_.get(0);
        }
        else if (page < 4)
        {
            tabToSelect = tabs_.get(1);
        }
        else if (page < 5)
        {
            tabToSelect = tabs_.get(2);
        }
        else
        {
            tabToSelect = tabs_.get(3);
        }
        tabToSelect.setSelected(true);
        // bringToFront moves the selected tab to the end of its parent's child list, so it draws
        // on top of the other tabs.
        tabToSelect.bringToFront();
    }

    /**
     * Inverse of setTabs: each tab jumps to the first page of its group (0, 2, 4, 5), and the
     * page-change listener then updates title, arrows and tabs. A view that is not one of the tabs
     * does nothing.
     */
    protected void jumpToSection(Button pressed)
    {
        if (pressed == tabs_.get(0))
        {
            tipsPages_.setCurrentItem(0);
        }
        else if (pressed == tabs_.get(1))
        {
            tipsPages_.setCurrentItem(2);
        }
        else if (pressed == tabs_.get(2))
        {
            tipsPages_.setCurrentItem(4);
        }
        else if (pressed == tabs_.get(3))
        {
            tipsPages_.setCurrentItem(5);
        }
    }

    public class TipsPages extends ViewPager
    {

        public TipsPages(Context context)
        {
            super(context);
            // The adapter is attached in the constructor, so the pager has its six pages as soon
            // as it exists.
            setAdapter(new ViewPagerAdapter(getContext()));
        }

        public class ViewPagerAdapter extends PagerAdapter
        {

            /**
             * The context argument is not stored; pages inflate through the pager's own context.
             */
            public ViewPagerAdapter(Context context)
            {
            }

            public int getCount()
            {
                // Must match the page cases in instantiateItem, setPageTitle and setTabs.
                return 6;
            }

            public boolean isViewFromObject(View view, Object object)
            {
                // A page is keyed by its own root view, which instantiateItem returns.
                return view.equals(object);
            }

            /**
             * PagerAdapter's default ViewGroup overloads forward to the View ones, so both
             * overrides perform the same removal whichever one the pager calls.
             */
            public void destroyItem(ViewGroup container, int position, Object object)
            {
                ((ViewPager) container).removeView((View) object);
            }

            public void destroyItem(View container, int position, Object object)
            {
                ((ViewPager) container).removeView((View) object);
            }

            /**
             * Only the View overload is overridden; PagerAdapter's ViewGroup overload forwards to
             * it, so the pager still gets these pages.
             */
            public Object instantiateItem(View collection, int position)
            {
                LayoutInflater inflater = (LayoutInflater) TipsPages.this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                RelativeLayout layout = null;
                // Pages 0-1 use the movement layout with a video, and pages 2-5 use the simple
                // layout with an image, which is hidden on page 5; text paragraphs are joined with
                // blank lines.
                switch (position)
                {
                    case 0:
                        layout = (RelativeLayout) inflater.inflate(R.layout.base_rules_movements, null);
                        ((TextView) layout.findViewById(R.id.rules_toptext)).setText(TipsTricksView.this.getString(R.string.tips_smart1_a_horizontal_drag_is) + "\n\n" + TipsTricksView.this.getString(R.string.tips_smart1_a_horizontal_flip) + "\n\n" + TipsTricksView.this.getString(R.string.tips_smart1_the_same_applies_to));
                        ((TextView) layout.findViewById(R.id.rules_bottomright_text)).setText(TipsTricksView.this.getString(R.string.tips_smart1_the_tile_8_is));
                        prepareVideo(layout, R.id.rules_video, R.raw.trick_teleport);
                        break;
                    case 1:
                        layout = (RelativeLayout) inflater.inflate(R.layout.base_rules_movements, null);
                        ((TextView) layout.findViewById(R.id.rules_toptext)).setText(TipsTricksView.this.getString(R.string.tips_smart2_if_you_have_two_consecutive) + "\n\n" + TipsTricksView.this.getString(R.string.tips_smart2_use_the_hammer) + "\n\n" + TipsTricksView.this.getString(R.string.tips_smart2_if_you_have_a_wildcard));
                        ((TextView) layout.findViewById(R.id.rules_bottomright_text)).setText(TipsTricksView.this.getString(R.string.tips_smart2_the_final_5_tile));
                        prepareVideo(layout, R.id.rules_video, R.raw.trick_fusion);
                        break;
                    case 2:
                        layout = (RelativeLayout) inflater.inflate(R.layout.base_rules_simple, null);
                        ((TextView) layout.findViewById(R.id.rules_toptext)).setText(TipsTricksView.this.getString(R.string.tips_larger_consecutive_numbers) + "\n\n" + TipsTricksView.this.getString(R.string.tips_larger_use_one_or_more_zeros) + "\n\n" + TipsTricksView.this.getString(R.string.tips_larger_use_a_0_when));
                        ((TextView) layout.findViewById(R.id.rules_bottomright_text)).setText("");
                        ((ImageView) layout.findViewById(R.id.rules_image)).setImageResource(R.drawable.tuto_image_larger_equalities);
                        break;
                    case 3:
                        layout = (RelativeLayout) inflater.inflate(R.layout.base_rules_simple, null);
                        ((TextView) layout.findViewById(R.id.rules_toptext)).setText(TipsTricksView.this.getString(R.string.tips_eval_a_minus_sign_followed_by) + "\n\n" + TipsTricksView.this.getString(R.string.tips_eval_a_minus_sign_at_the_top) + "\n\n" + TipsTricksView.this.getString(R.string.tips_eval_divisions_can_evaluate));
                        ((TextView) layout.findViewById(R.id.rules_bottomright_text)).setText("");
                        ((ImageView) layout.findViewById(R.id.rules_image)).setImageResource(R.drawable.tuto_image_equality_evaluation);
                        break;
                    case 4:
                        layout = (RelativeLayout) inflater.inflate(R.layout.base_rules_simple, null);
                        ((TextView) layout.findViewById(R.id.rules_toptext)).setText(TipsTricksView.this.getString(R.string.tips_better_equalities_with_8_tiles) + "\n\n" + TipsTricksView.this.getString(R.string.tips_better_when_you_fusion_tiles) + "\n\n" + TipsTricksView.this.getString(R.string.tips_better_use_more_than_one_multiplier));
                        ((TextView) layout.findViewById(R.id.rules_bottomright_text)).setText(TipsTricksView.this.getString(R.string.tips_better_more_points_means));
                        ((ImageView) layout.findViewById(R.id.rules_image)).setImageResource(R.drawable.tuto_image_better_scoring);
                        break;
                    case 5:
                        layout = (RelativeLayout) inflater.inflate(R.layout.base_rules_simple, null);
                        ((TextView) layout.findViewById(R.id.rules_toptext)).setText(TipsTricksView.this.getString(R.string.tips_usability_tap_on_the_bottom) + "\n\n" + TipsTricksView.this.getString(R.string.tips_usability_tap_on_the_tile) + "\n\n" + TipsTricksView.this.getString(R.string.tips_usability_tap_on_the_question));
                        ((TextView) layout.findViewById(R.id.rules_bottomright_text)).setText("");
                        ((ImageView) layout.findViewById(R.id.rules_image)).setVisibility(View.INVISIBLE);
                        break;
                    default:
                        // Any other position gets an empty simple layout instead of null.
                        layout = (RelativeLayout) inflater.inflate(R.layout.base_rules_simple, null);
                }
                ((ViewPager) collection).addView(layout, 0);
                // The page is added to the pager at index 0 before it is returned as the key that
                // isViewFromObject compares against.
                return layout;
            }

            protected void prepareVideo(RelativeLayout layout, int layoutId, int resId)
            {
                VideoView videoView = (VideoView) layout.findViewById(layoutId);
                // Builds an android.resource URI from the package name and the raw resource id,
                // which VideoView can open.
                String videoPath = "android.resource://" + TipsTricksView.this.getPackageName() + "/" + resId;
                videoView.setVideoURI(Uri.parse(videoPath));

                // Playback starts only when the video is touched, and the listener returns true,
                // so the video view consumes the touch.
                videoView.setOnTouchListener(new View.OnTouchListener()
                {
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        ((VideoView) v).start();
                        return true;
                    }
                });
            }
        }
    }
}
