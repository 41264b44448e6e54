/*
 * Keeps the game's achievements in five lists and relays game events to them, as a lazily created
 * singleton that itself extends Achievement. setContext must run first: it gives every achievement
 * the same private preferences file and loads the stored activation flag. Puzzle and others
 * achievements get every event while they are unfinished. The bronze, silver and golden tiers stay
 * idle until activation, and then only their first unfinished entry gets each event, so list order
 * sets the order in which tier goals are worked on. After a tier unlock, each fully completed tier
 * is reported to ToolManager; getCurrent caches the tier entry to show and forwardCurrent moves it
 * on.
 */
package com.selneto.amathing.achieve;

import android.content.Context;
import android.content.SharedPreferences;

import com.selneto.amathing.achieve.bronze.Ach10PrimeNumbers;
import com.selneto.amathing.achieve.bronze.AchDragExpert;
import com.selneto.amathing.achieve.bronze.AchFlipExpert;
import com.selneto.amathing.achieve.bronze.AchOneOperator;
import com.selneto.amathing.achieve.bronze.AchSmallPlay;
import com.selneto.amathing.achieve.bronze.AchStartrekNumber;
import com.selneto.amathing.achieve.bronze.AchTeleportExpert;
import com.selneto.amathing.achieve.bronze.AchTinyPlay;
import com.selneto.amathing.achieve.bronze.AchTwoTilesNumber;
import com.selneto.amathing.achieve.bronze.AchUseAllDigits;
import com.selneto.amathing.achieve.bronze.AchUseAllOperators;
import com.selneto.amathing.achieve.bronze.AchUseOneBroken;
import com.selneto.amathing.achieve.bronze.AchUseOneElectrified;
import com.selneto.amathing.achieve.bronze.AchUseTwoMultipliers;
import com.selneto.amathing.achieve.bronze.AchWildcardExpert;
import com.selneto.amathing.achieve.golden.Ach12FibonacciNumbers;
import com.selneto.amathing.achieve.golden.Ach25PrimeNumbers;
import com.selneto.amathing.achieve.golden.Ach50PrimeNumbers;
import com.selneto.amathing.achieve.golden.AchFinishLastLevel;
import com.selneto.amathing.achieve.golden.AchHughPlay;
import com.selneto.amathing.achieve.golden.AchHumongousPlay;
import com.selneto.amathing.achieve.golden.AchInsanePlay;
import com.selneto.amathing.achieve.golden.AchOnlySimpleExchanges;
import com.selneto.amathing.achieve.golden.AchThreeBrokenTiles;
import com.selneto.amathing.achieve.golden.AchThreeElectrifiedTiles;
import com.selneto.amathing.achieve.golden.AchThreeSimultaneousEqualities;
import com.selneto.amathing.achieve.others.Ach10000EqualitiesMade;
import com.selneto.amathing.achieve.others.Ach1000EqualitiesMade;
import com.selneto.amathing.achieve.others.Ach20000EqualitiesMade;
import com.selneto.amathing.achieve.others.Ach2500EqualitiesMade;
import com.selneto.amathing.achieve.others.Ach5000EqualitiesMade;
import com.selneto.amathing.achieve.others.AchWatchCredits;
import com.selneto.amathing.achieve.others.AchWatchGameRules;
import com.selneto.amathing.achieve.others.AchWatchMoreApps;
import com.selneto.amathing.achieve.others.AchWatchTipsTricks;
import com.selneto.amathing.achieve.puzzle.AchPuzzlePack1;
import com.selneto.amathing.achieve.puzzle.AchPuzzlePack2;
import com.selneto.amathing.achieve.puzzle.AchPuzzlePack3;
import com.selneto.amathing.achieve.silver.AchAmathingEquality;
import com.selneto.amathing.achieve.silver.AchBeatTheBeast;
import com.selneto.amathing.achieve.silver.AchExtraLargePlay;
import com.selneto.amathing.achieve.silver.AchFourTilesNumber;
import com.selneto.amathing.achieve.silver.AchFusionExpert;
import com.selneto.amathing.achieve.silver.AchJoker;
import com.selneto.amathing.achieve.silver.AchLargePlay;
import com.selneto.amathing.achieve.silver.AchLostNumbers;
import com.selneto.amathing.achieve.silver.AchNormalPlay;
import com.selneto.amathing.achieve.silver.AchThreeTilesNumber;
import com.selneto.amathing.achieve.silver.AchTwoBrokenTiles;
import com.selneto.amathing.achieve.silver.AchTwoElectrifiedTiles;
import com.selneto.amathing.achieve.silver.AchTwoOperators;
import com.selneto.amathing.achieve.silver.AchTwoSimultaneousEqualities;
import com.selneto.amathing.game.engine.Formula;
import com.selneto.amathing.level.PuzzlePack;
import com.selneto.amathing.model.Board;
import com.selneto.amathing.model.Movements;
import com.selneto.amathing.tools.ToolManager;

import java.util.ArrayList;

/**
 * Extends Achievement and overrides its event hooks, so a caller can hand every game event to this
 * one object and it passes the event on to the achievements it holds.
 */
public class AchievementManager extends Achievement {
    /**
     * Key of the stored boolean that records whether the bronze, silver and golden tiers have been
     * activated. It lives in the same preferences file as the achievements' own data, so
     * factoryReset clears it too.
     */
    private static final String ACH_ACTIVATED = "ACHIEVEMENT_MANAGER_ACTIVATED";

    /**
     * Selects one of the five lists. Only BRONZE, SILVER and GOLDEN take part in activation,
     * getNext, getCurrent, forwardCurrent and the completion check.
     */
    public static enum AchievementCategory
    {
        ACHIEVE_CATEGORY_BRONZE,
        ACHIEVE_CATEGORY_SILVER,
        ACHIEVE_CATEGORY_GOLDEN,
        ACHIEVE_CATEGORY_PUZZLE,
        ACHIEVE_CATEGORY_OTHERS
    }

    /**
     * Menu events that onEvent delivers to the others list only.
     */
    public static enum AchievementEvent
    {
        ACH_EVENT_OPEN_TIPS_TRICKS,
        ACH_EVENT_OPEN_GAME_RULES,
        ACH_EVENT_OPEN_MORE_APPS,
        ACH_EVENT_OPEN_CREDITS
    }

    /**
     * Null until setContext runs; factoryReset and checkAchievementsActivation use it without a
     * null check.
     */
    protected SharedPreferences prefs_;
    /**
     * Copy in memory of the flag stored under ACH_ACTIVATED. setContext loads it and
     * checkAchievementsActivation sets it; nothing here sets it back to false.
     */
    protected boolean achievementsActivated_;
    /**
     * Filled once by the constructor and never changed afterwards. Within each tier the list order
     * is the order in which getNext, getCurrent and the event handlers pick the next goal.
     */
    protected ArrayList<Achievement> bronzeAchievements_ = new ArrayList<Achievement>();
    protected ArrayList<Achievement> silverAchievements_ = new ArrayList<Achievement>();
    protected ArrayList<Achievement> goldenAchievements_ = new ArrayList<Achievement>();
    protected ArrayList<Achievement> puzzleAchievements_ = new ArrayList<Achievement>();
    protected ArrayList<Achievement> othersAchievements_ = new ArrayList<Achievement>();
    /**
     * Cached result of getNext for each tier, kept until forwardCurrent or factoryReset replaces
     * it, even if that achievement has since reached 100.
     */
    protected Achievement currentBronze_;
    protected Achievement currentSilver_;
    protected Achievement currentGolden_;

    /**
     * The shared object that getInstance creates on first use.
     */
    protected static AchievementManager instance_;

    /**
     * Creates the manager on the first call and returns the same object from then on. There is no
     * locking, so two threads making the first call at the same moment could each build one.
     */
    public static AchievementManager getInstance()
    {
        if (instance_ == null)
            instance_ = new AchievementManager();
        return instance_;
    }

    /**
     * Builds every achievement object in a fixed order; nothing is read from storage until
     * setContext is called.
     */
    public AchievementManager()
    {
        bronzeAchievements_.add(new AchOneOperator());
        bronzeAchievements_.add(new AchTwoTilesNumber());
        bronzeAchievements_.add(new AchStartrekNumber());
        bronzeAchievements_.add(new AchTinyPlay());
        bronzeAchievements_.add(new AchUseAllDigits());
        bronzeAchievements_.add(new AchUseAllOperators());
        bronzeAchievements_.add(new AchUseOneElectrified());
        bronzeAchievements_.add(new AchUseOneBroken());
        bronzeAchievements_.add(new AchUseTwoMultipliers());
        bronzeAchievements_.add(new AchSmallPlay());
        bronzeAchievements_.add(new AchWildcardExpert());
        bronzeAchievements_.add(new AchTeleportExpert());
        bronzeAchievements_.add(new AchFlipExpert());
        bronzeAchievements_.add(new AchDragExpert());
        bronzeAchievements_.add(new Ach10PrimeNumbers());

        silverAchievements_.add(new AchTwoOperators());
        silverAchievements_.add(new AchThreeTilesNumber());
        silverAchievements_.add(new AchBeatTheBeast());
        silverAchievements_.add(new AchLostNumbers());
        silverAchievements_.add(new AchAmathingEquality());
        silverAchievements_.add(new AchTwoBrokenTiles());
        silverAchievements_.add(new AchNormalPlay());
        silverAchievements_.add(new AchTwoSimultaneousEqualities());
        silverAchievements_.add(new AchFourTilesNumber());
        silverAchievements_.add(new AchLargePlay());
        silverAchievements_.add(new AchJoker());
        silverAchievements_.add(new AchExtraLargePlay());
        silverAchievements_.add(new AchFusionExpert());
        silverAchievements_.add(new AchTwoElectrifiedTiles());

        goldenAchievements_.add(new Ach12FibonacciNumbers());
        goldenAchievements_.add(new AchThreeSimultaneousEqualities());
        goldenAchievements_.add(new Ach25PrimeNumbers());
        goldenAchievements_.add(new AchOnlySimpleExchanges());
        goldenAchievements_.add(new AchHughPlay());
        goldenAchievements_.add(new AchHumongousPlay());
        goldenAchievements_.add(new AchFinishLastLevel());
        goldenAchievements_.add(new Ach50PrimeNumbers());
        goldenAchievements_.add(new AchInsanePlay());
        goldenAchievements_.add(new AchThreeElectrifiedTiles());
        goldenAchievements_.add(new AchThreeBrokenTiles());

        puzzleAchievements_.add(new AchPuzzlePack1());
        puzzleAchievements_.add(new AchPuzzlePack2());
        puzzleAchievements_.add(new AchPuzzlePack3());

        othersAchievements_.add(new AchWatchTipsTricks());
        othersAchievements_.add(new AchWatchGameRules());
        othersAchievements_.add(new AchWatchMoreApps());
        othersAchievements_.add(new AchWatchCredits());
        othersAchievements_.add(new Ach1000EqualitiesMade());
        othersAchievements_.add(new Ach2500EqualitiesMade());
        othersAchievements_.add(new Ach5000EqualitiesMade());
        othersAchievements_.add(new Ach10000EqualitiesMade());
        othersAchievements_.add(new Ach20000EqualitiesMade());
    }

    /**
     * Must be called before any event or reset. Every achievement gets the same file, opened in
     * MODE_PRIVATE, so each one keeps its data next to the others and next to the activation flag.
     */
    public void setContext(Context context)
    {
        for (Achievement bronze: bronzeAchievements_)
            bronze.setSharedPreferences(context, context.getSharedPreferences("AchievementManager", Context.MODE_PRIVATE));

        for (Achievement silver: silverAchievements_)
            silver.setSharedPreferences(context, context.getSharedPreferences("AchievementManager", Context.MODE_PRIVATE));

        for (Achievement golden: goldenAchievements_)
            golden.setSharedPreferences(context, context.getSharedPreferences("AchievementManager", Context.MODE_PRIVATE));

        for (Achievement puzzle: puzzleAchievements_)
            puzzle.setSharedPreferences(context, context.getSharedPreferences("AchievementManager", Context.MODE_PRIVATE));

        for (Achievement other: othersAchievements_)
            other.setSharedPreferences(context, context.getSharedPreferences("AchievementManager", Context.MODE_PRIVATE));

        // Opens the same file for the manager itself, so the flag read next comes from the store
        // the achievements write to. It defaults to false when the key has never been written.
        prefs_ = context.getSharedPreferences("AchievementManager", Context.MODE_PRIVATE);
        achievementsActivated_ = prefs_.getBoolean(ACH_ACTIVATED, false);
    }

    /**
     * Clears the whole shared file, which holds every achievement's stored data and the activation
     * flag, and the cached current achievements. achievementsActivated_ in memory is left as it is.
     */
    public void factoryReset()
    {
        // commit writes to disk at once; its success result is ignored. Setting the current fields
        // to null makes the next getCurrent pick its entries again.
        prefs_.edit().clear().commit();
        currentBronze_ = currentSilver_ = currentGolden_ = null;
    }

    /**
     * Returns the manager's own list, not a copy, so changes made by the caller change what the
     * event handlers iterate over.
     */
    public ArrayList<Achievement> getAchievements(AchievementCategory category)
    {
        switch (category) {
            case ACHIEVE_CATEGORY_BRONZE:
                return bronzeAchievements_;
            case ACHIEVE_CATEGORY_SILVER:
                return silverAchievements_;
            case ACHIEVE_CATEGORY_GOLDEN:
                return goldenAchievements_;
            case ACHIEVE_CATEGORY_PUZZLE:
                return puzzleAchievements_;
            case ACHIEVE_CATEGORY_OTHERS:
                return othersAchievements_;
        }

        // Reached only for an enum constant the switch does not list. A null category throws
        // NullPointerException in the switch.
        return null;
    }

    public boolean areAchievementsActivated()
    {
        return achievementsActivated_;
    }

    /**
     * Returns the first tier entry whose completion is not exactly 100, or null when the tiers are
     * inactive, when the category is PUZZLE or OTHERS, or when every entry in the tier is at 100.
     */
    public Achievement getNext(AchievementCategory category)
    {
        if (achievementsActivated_) {
            ArrayList<Achievement> achievements;

            switch (category) {
                case ACHIEVE_CATEGORY_BRONZE:
                    achievements = bronzeAchievements_;
                    break;
                case ACHIEVE_CATEGORY_SILVER:
                    achievements = silverAchievements_;
                    break;
                case ACHIEVE_CATEGORY_GOLDEN:
                    achievements = goldenAchievements_;
                    break;
                default:
                    return null;
            }

            // Example: if the first two bronze entries are at 100 and the third is at 40, the loop
            // returns the third, AchStartrekNumber.
            for (Achievement achievement : achievements)
                if (achievement.getCompletion() != 100)
                    return achievement;
        }

        return null;
    }

    /**
     * Works out the tier's entry on the first call and caches it. A null result is not cached, so
     * the lookup runs again on the next call. PUZZLE and OTHERS leave the switch and return null.
     */
    public Achievement getCurrent(AchievementCategory category)
    {
        if (achievementsActivated_) {
            switch (category) {
                case ACHIEVE_CATEGORY_BRONZE:
                    if (currentBronze_ == null)
                        currentBronze_ = getNext(category);
                    return currentBronze_;
                case ACHIEVE_CATEGORY_SILVER:
                    if (currentSilver_ == null)
                        currentSilver_ = getNext(category);
                    return currentSilver_;
                case ACHIEVE_CATEGORY_GOLDEN:
                    if (currentGolden_ == null)
                        currentGolden_ = getNext(category);
                    return currentGolden_;
            }
        }

        return null;
    }

    /**
     * Replaces the cached entry with whatever getNext finds now, for example once the shown goal
     * has been completed. It does nothing while the tiers are inactive or for PUZZLE and OTHERS.
     */
    public void forwardCurrent(AchievementCategory category)
    {
        if (achievementsActivated_) {
            switch (category) {
                case ACHIEVE_CATEGORY_BRONZE:
                    currentBronze_ = getNext(category);
                    break;
                case ACHIEVE_CATEGORY_SILVER:
                    currentSilver_ = getNext(category);
                    break;
                case ACHIEVE_CATEGORY_GOLDEN:
                    currentGolden_ = getNext(category);
                    break;
            }
        }
    }

    /**
     * Every handler below uses the same pattern: each unfinished puzzle and others achievement is
     * called, then, if activated, only the first unfinished entry of each tier. The |= operator is
     * not short-circuit, so later achievements are still called after an earlier one has reported
     * an unlock.
     */
    @Override
    public boolean onEqualityDone(Formula equality, Board board, int points, int chained)
    {
        // True if any achievement called here reports an unlock.
        boolean achievementUnlock = false;

        // Puzzle and others achievements are called even before activation, so they can make
        // progress then. The method still returns false until the tiers are active.
        for (Achievement achievement: puzzleAchievements_)
            if (achievement.getCompletion() != 100)
                achievementUnlock |= achievement.onEqualityDone(equality, board, points, chained);

        for (Achievement achievement: othersAchievements_)
            if (achievement.getCompletion() != 100)
                achievementUnlock |= achievement.onEqualityDone(equality, board, points, chained);

        // Example: with bronze entries at 100, 100 and 30, only the third one sees this equality.
        // The fourth and later bronze entries get nothing until the third reaches 100.
        if (achievementsActivated_) {
            // Tiered categories only feed their first unfinished achievement
            for (Achievement achievement : bronzeAchievements_)
                if (achievement.getCompletion() != 100) {
                    achievementUnlock |= achievement.onEqualityDone(equality, board, points, chained);
                    break;
                }

            for (Achievement achievement : silverAchievements_)
                if (achievement.getCompletion() != 100) {
                    achievementUnlock |= achievement.onEqualityDone(equality, board, points, chained);
                    break;
                }

            for (Achievement achievement : goldenAchievements_)
                if (achievement.getCompletion() != 100) {
                    achievementUnlock |= achievement.onEqualityDone(equality, board, points, chained);
                    break;
                }

            // The completion check runs only after an unlock, so a tier is reported only on the
            // event that completes its last entry or on a later unlocking event. A tier that is
            // already complete is reported again on each later unlock.
            if (achievementUnlock) {
                checkCategoryCompleted();
            }

            return achievementUnlock;
        }

        // Only reached before activation.
        return false;
    }

    /**
     * Same pattern as onEqualityDone, for setting a wildcard's value.
     */
    @Override
    public boolean onWildcardValueSet()
    {
        boolean achievementUnlock = false;

        for (Achievement achievement: puzzleAchievements_)
            if (achievement.getCompletion() != 100)
                achievementUnlock |= achievement.onWildcardValueSet();

        for (Achievement achievement: othersAchievements_)
            if (achievement.getCompletion() != 100)
                achievementUnlock |= achievement.onWildcardValueSet();

        if (achievementsActivated_) {
            for (Achievement achievement : bronzeAchievements_)
                if (achievement.getCompletion() != 100) {
                    achievementUnlock |= achievement.onWildcardValueSet();
                    break;
                }

            for (Achievement achievement : silverAchievements_)
                if (achievement.getCompletion() != 100) {
                    achievementUnlock |= achievement.onWildcardValueSet();
                    break;
                }

            for (Achievement achievement : goldenAchievements_)
                if (achievement.getCompletion() != 100) {
                    achievementUnlock |= achievement.onWildcardValueSet();
                    break;
                }

            if (achievementUnlock) {
                checkCategoryCompleted();
            }

            return achievementUnlock;
        }

        return false;
    }

    /**
     * Same pattern, for each movement the player uses; the movement type is passed on unchanged.
     */
    @Override
    public boolean onMovementUsed(Movements.MovementType movement)
    {
        boolean achievementUnlock = false;

        for (Achievement achievement: puzzleAchievements_)
            if (achievement.getCompletion() != 100)
                achievementUnlock |= achievement.onMovementUsed(movement);

        for (Achievement achievement: othersAchievements_)
            if (achievement.getCompletion() != 100)
                achievementUnlock |= achievement.onMovementUsed(movement);

        if (achievementsActivated_) {
            for (Achievement achievement : bronzeAchievements_)
                if (achievement.getCompletion() != 100) {
                    achievementUnlock |= achievement.onMovementUsed(movement);
                    break;
                }

            for (Achievement achievement : silverAchievements_)
                if (achievement.getCompletion() != 100) {
                    achievementUnlock |= achievement.onMovementUsed(movement);
                    break;
                }

            for (Achievement achievement : goldenAchievements_)
                if (achievement.getCompletion() != 100) {
                    achievementUnlock |= achievement.onMovementUsed(movement);
                    break;
                }

            if (achievementUnlock) {
                checkCategoryCompleted();
            }

            return achievementUnlock;
        }

        return false;
    }

    /**
     * Same pattern when a level starts. Activation is not checked here, so starting level 2 does
     * not activate the tiers.
     */
    @Override
    public boolean onLevelStarted(int level)
    {
        boolean achievementUnlock = false;

        for (Achievement achievement: puzzleAchievements_)
            if (achievement.getCompletion() != 100)
                achievementUnlock |= achievement.onLevelStarted(level);

        for (Achievement achievement: othersAchievements_)
            if (achievement.getCompletion() != 100)
                achievementUnlock |= achievement.onLevelStarted(level);

        if (achievementsActivated_) {
            for (Achievement achievement : bronzeAchievements_)
                if (achievement.getCompletion() != 100) {
                    achievementUnlock |= achievement.onLevelStarted(level);
                    break;
                }

            for (Achievement achievement : silverAchievements_)
                if (achievement.getCompletion() != 100) {
                    achievementUnlock |= achievement.onLevelStarted(level);
                    break;
                }

            for (Achievement achievement : goldenAchievements_)
                if (achievement.getCompletion() != 100) {
                    achievementUnlock |= achievement.onLevelStarted(level);
                    break;
                }

            if (achievementUnlock) {
                checkCategoryCompleted();
            }

            return achievementUnlock;
        }

        return false;
    }

    /**
     * The only handler that can activate the tiers. It does so before any events are passed on, so
     * the level that activates them already counts toward the first unfinished bronze, silver and
     * golden entries.
     */
    @Override
    public boolean onLevelCompleted(int level, int slot)
    {
        // Example: completing level 2 while the flag is false stores true and sets the field. The
        // tier loops below then run for that same level 2. Completing level 1 leaves everything as
        // it was.
        checkAchievementsActivation(level);
        boolean achievementUnlock = false;

        for (Achievement achievement: puzzleAchievements_)
            if (achievement.getCompletion() != 100)
                achievementUnlock |= achievement.onLevelCompleted(level, slot);

        for (Achievement achievement: othersAchievements_)
            if (achievement.getCompletion() != 100)
                achievementUnlock |= achievement.onLevelCompleted(level, slot);

        if (achievementsActivated_) {
            for (Achievement achievement : bronzeAchievements_)
                if (achievement.getCompletion() != 100) {
                    achievementUnlock |= achievement.onLevelCompleted(level, slot);
                    break;
                }

            for (Achievement achievement : silverAchievements_)
                if (achievement.getCompletion() != 100) {
                    achievementUnlock |= achievement.onLevelCompleted(level, slot);
                    break;
                }

            for (Achievement achievement : goldenAchievements_)
                if (achievement.getCompletion() != 100) {
                    achievementUnlock |= achievement.onLevelCompleted(level, slot);
                    break;
                }

            if (achievementUnlock) {
                checkCategoryCompleted();
            }

            return achievementUnlock;
        }

        return false;
    }

    /**
     * Same pattern when a puzzle pack is finished.
     */
    @Override
    public boolean onPuzzlePackCompleted(PuzzlePack pack)
    {
        boolean achievementUnlock = false;

        for (Achievement achievement: puzzleAchievements_)
            if (achievement.getCompletion() != 100)
                achievementUnlock |= achievement.onPuzzlePackCompleted(pack);

        for (Achievement achievement: othersAchievements_)
            if (achievement.getCompletion() != 100)
                achievementUnlock |= achievement.onPuzzlePackCompleted(pack);

        if (achievementsActivated_) {
            for (Achievement achievement : bronzeAchievements_)
                if (achievement.getCompletion() != 100) {
                    achievementUnlock |= achievement.onPuzzlePackCompleted(pack);
                    break;
                }

            for (Achievement achievement : silverAchievements_)
                if (achievement.getCompletion() != 100) {
                    achievementUnlock |= achievement.onPuzzlePackCompleted(pack);
                    break;
                }

            for (Achievement achievement : goldenAchievements_)
                if (achievement.getCompletion() != 100) {
                    achievementUnlock |= achievement.onPuzzlePackCompleted(pack);
                    break;
                }

            if (achievementUnlock) {
                checkCategoryCompleted();
            }

            return achievementUnlock;
        }

        return false;
    }

    /**
     * Only the others list sees menu events. The activation flag is not checked and no completion
     * check follows, so this can return true even before activation.
     */
    @Override
    public boolean onEvent(AchievementEvent event)
    {
        boolean achievementUnlock = false;

        for (Achievement achievement: othersAchievements_)
            if (achievement.getCompletion() != 100)
                achievementUnlock |= achievement.onEvent(event);

        return achievementUnlock;
    }

    // Tiered achievements become active once a level from 2 upwards is completed
    protected void checkAchievementsActivation(int level)
    {
        // The check of the field first means the file is written at most once per run after the
        // flag becomes true. commit writes to disk at once, so the flag is stored before any event
        // is passed on.
        if (!achievementsActivated_ && level >= 2) {
            prefs_.edit().putBoolean(ACH_ACTIVATED, true).commit();
            achievementsActivated_ = true;
        }
    }

    /**
     * Checks each tier on its own and tells ToolManager about every tier whose entries are all at
     * 100 or above. More than one tier can be reported in one call.
     */
    protected void checkCategoryCompleted()
    {
        boolean completed = true;

        // The loop stops at the first entry below 100. Each tier list is filled by the constructor
        // and is never empty.
        for (Achievement achievement: bronzeAchievements_)
            if (achievement.getCompletion() < 100) {
                completed = false;
                break;
            }

        // Example: if all fifteen bronze entries are at 100 but one silver entry is at 50, only
        // BRONZE is reported; the silver and golden checks still run after this.
        if (completed) {
            ToolManager.getInstance().onAchievementsCompleted(AchievementCategory.ACHIEVE_CATEGORY_BRONZE);
        }

        completed = true;

        for (Achievement achievement: silverAchievements_)
            if (achievement.getCompletion() < 100) {
                completed = false;
                break;
            }

        if (completed) {
            ToolManager.getInstance().onAchievementsCompleted(AchievementCategory.ACHIEVE_CATEGORY_SILVER);
        }

        completed = true;

        for (Achievement achievement: goldenAchievements_)
            if (achievement.getCompletion() < 100) {
                completed = false;
                break;
            }

        if (completed) {
            ToolManager.getInstance().onAchievementsCompleted(AchievementCategory.ACHIEVE_CATEGORY_GOLDEN);
        }
    }
}
