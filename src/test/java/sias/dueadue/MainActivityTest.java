/*
 * Drives MainActivity through Robolectric by clicking its views and menu items. It then checks the
 * card lists mazzo and pozzo, the drawable resources the views show, the dialogs that open, and
 * the counters kept in shared preferences. deal() overwrites the shuffled mazzo after setup so
 * each test plays a known sequence: a turn takes cards from the front of mazzo and appends them to
 * pozzo, whose last element is the one on top. Tests that seed preferences commit them before
 * start(), so that the activity finds them during setup.
 */
package sias.dueadue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final int FACES = R.drawable.a00;

	/**
	 * Runs create, start, post-create, resume and visible in order. The intro dialog appears
	 * during this, as the first test checks.
	 */
	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Opens the same preferences file the activity uses, so tests can seed counters before start()
	 * and read what the activity wrote afterwards.
	 */
	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.SHARED_PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Replaces mazzo in place; the first card given is turned first. For example, 3,5,7 gives a
	 * pozzo of 3,5 after one turn.
	 */
	private void deal(MainActivity activity, Integer... cards) {
		activity.mazzo.clear();
		activity.mazzo.addAll(Arrays.asList(cards));
	}

	private void click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * Returns the resource id a view's image came from: an ImageView's drawable, otherwise the
	 * background, and for a layered drawable only the layer with id first_image. Robolectric's
	 * shadow records the id each drawable was created from.
	 */
	private int shown(View view) {
		Drawable drawable = view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground();
		if (drawable instanceof LayerDrawable)
			drawable = ((LayerDrawable) drawable).findDrawableByLayerId(R.id.first_image);
		return shadowOf(drawable).getCreatedFromResId();
	}

	/**
	 * Returns the most recent dialog after the click, so this only makes sense for items that show
	 * one. If the item shows none, a dialog from an earlier call comes back again.
	 */
	private Dialog menu(MainActivity activity, int item) {
		shadowOf(activity).clickMenuItem(item);
		return ShadowDialog.getLatestDialog();
	}

	private String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private void touch(Dialog dialog) {
		// Sends a single ACTION_DOWN at (1,1) with down time and event time 0 and no meta state,
		// which is enough for dialogs that close on any touch.
		dialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	/**
	 * With one card, the first imgView2 click moves 5 onto pozzo and empties mazzo. The second
	 * click finds mazzo empty with no card sent up, which loses the game.
	 */
	private void lose(MainActivity activity) {
		deal(activity, 5);
		click(activity, R.id.imgView2);
		click(activity, R.id.imgView2);
	}

	/**
	 * Lays mazzo out as 1,0,3,2 and so on up to 39,38. Each turn moves one pair so the even card
	 * lies on top; the first imgView1 click sends it up and uncovers the odd card, which the
	 * second click sends after it. Twenty turns lift all 40 cards in ascending order.
	 */
	private void win(MainActivity activity) {
		activity.mazzo.clear();
		for (int card = 0; card < 40; card += 2)
			activity.mazzo.addAll(Arrays.asList(card + 1, card));
		for (int turn = 0; turn < 20; turn++) {
			click(activity, R.id.imgView2);
			click(activity, R.id.imgView1);
			click(activity, R.id.imgView1);
		}
	}

	@Test
	public void startShowsIntroAndDealsFortyCards() {
		MainActivity activity = start();
		// The intro is the latest dialog shown during setup, recognised by its dueadue view.
		Dialog intro = ShadowDialog.getLatestDialog();
		assertTrue(intro.isShowing());
		assertTrue(intro.findViewById(R.id.dueadue) != null);
		// Sorting a copy proves mazzo holds each card from 0 to 39 exactly once, whatever the
		// shuffle order.
		List<Integer> cards = new ArrayList<Integer>(activity.mazzo);
		Collections.sort(cards);
		for (int card = 0; card < 40; card++)
			assertEquals(card, (int) cards.get(card));
		assertEquals(40, cards.size());
		// Each of imageViewc, imageViewq, imageViewf and imageViewp shows c00 before any card goes
		// up.
		for (int id : new int[] { R.id.imageViewc, R.id.imageViewq, R.id.imageViewf, R.id.imageViewp })
			assertEquals(R.drawable.c00, shown(activity.findViewById(id)));
		assertTrue(activity.pozzo.isEmpty());
	}

	@Test
	public void turnPutsTwoCardsOnTheWasteThenTheLastOne() {
		MainActivity activity = start();
		// With three cards, the first turn takes 3 and 5 and the second takes only the remaining
		// 7.
		deal(activity, 3, 5, 7);
		click(activity, R.id.imgView2);
		assertEquals(Arrays.asList(3, 5), activity.pozzo);
		// imgView1 shows the last card of pozzo, and imgView2 keeps mazz0 while one card remains
		// in mazzo. The undo view imgView3 and the text1 view appear after a turn.
		assertEquals(R.drawable.a05, shown(activity.findViewById(R.id.imgView1)));
		assertEquals(R.drawable.mazz0, shown(activity.findViewById(R.id.imgView2)));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imgView3).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(android.R.id.text1).getVisibility());
		click(activity, R.id.imgView2);
		assertEquals(Arrays.asList(3, 5, 7), activity.pozzo);
		assertEquals(R.drawable.a07, shown(activity.findViewById(R.id.imgView1)));
		// With 7 on top, a_06 shows the card beneath it (5), and imgView2 changes to c02 once
		// mazzo is empty.
		assertEquals(R.drawable.a05, shown(activity.findViewById(R.id.a_06)));
		assertEquals(R.drawable.c02, shown(activity.findViewById(R.id.imgView2)));
	}

	@Test
	public void emptyStockDealsBackAfterACardWentUpElseTheGameIsLost() {
		// A streak of 2 with ULTIMA_PARTITA set is stored before start, so the test can see the
		// loss clear it.
		prefs().edit().putInt(MainActivity.SERIE_CORRENTE_KEY, 2).putBoolean(MainActivity.ULTIMA_PARTITA, true).commit();
		MainActivity activity = start();
		// With 1,0 the turn leaves 0 on top and sending it up leaves pozzo [1]. The imgView2 click
		// on the empty mazzo then puts 1 back into mazzo.
		deal(activity, 1, 0);
		click(activity, R.id.imgView2);
		click(activity, R.id.imgView1);
		click(activity, R.id.imgView2);
		assertEquals(Arrays.asList(1), activity.mazzo);
		assertTrue(activity.pozzo.isEmpty());
		// The second pass turns 1 again. Since nothing has gone up since the redeal, the next
		// click on the empty mazzo ends the game.
		click(activity, R.id.imgView2);
		click(activity, R.id.imgView2);
		Dialog lost = ShadowDialog.getLatestDialog();
		assertEquals("Partita persa. Gioca di nuovo.", text(lost, R.id.exitmessage));
		// Fresh preferences plus this loss give one game played, and both the exit dialog and the
		// statistics dialog show it.
		assertEquals("Partite giocate  : 1", text(lost, R.id.exitgiocate));
		assertEquals(0, prefs().getInt(MainActivity.SERIE_CORRENTE_KEY, -1));
		assertEquals(" 1", text(menu(activity, R.id.action_statistics), R.id.giocate));
		// A further imgView2 click after the loss leaves mazzo and pozzo as they were.
		click(activity, R.id.imgView2);
		assertEquals(Arrays.asList(1), activity.pozzo);
		assertTrue(activity.mazzo.isEmpty());
		lost.findViewById(R.id.uscita).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void nextCardGoesUpOntoItsSuit() {
		MainActivity activity = start();
		// With 10,0 the turn leaves 0 on top, and it goes to imageViewc. Then 10 is on top and
		// goes to imageViewq, so 10 is the first card imageViewq takes.
		deal(activity, 10, 0);
		click(activity, R.id.imgView2);
		click(activity, R.id.imgView1);
		assertEquals(R.drawable.a00, shown(activity.findViewById(R.id.imageViewc)));
		assertEquals(R.drawable.a10, shown(activity.findViewById(R.id.imgView1)));
		click(activity, R.id.imgView1);
		assertEquals(R.drawable.a10, shown(activity.findViewById(R.id.imageViewq)));
		assertTrue(activity.pozzo.isEmpty());
	}

	@Test
	public void cardThatIsNotNextStaysOnTheWaste() {
		MainActivity activity = start();
		// pozzo ends as [0,1] with 1 on top. Nothing has gone up yet, so 1 is not taken and
		// imageViewc keeps c00.
		deal(activity, 0, 1, 2);
		click(activity, R.id.imgView2);
		click(activity, R.id.imgView1);
		assertEquals(Arrays.asList(0, 1), activity.pozzo);
		assertEquals(R.drawable.c00, shown(activity.findViewById(R.id.imageViewc)));
	}

	@Test
	public void wholeGameWonThroughTheClicks() {
		MainActivity activity = start();
		win(activity);
		// The last card, 39, ends on imageViewp.
		assertEquals(R.drawable.a39, shown(activity.findViewById(R.id.imageViewp)));
		Dialog won = ShadowDialog.getLatestDialog();
		assertEquals("Congratulazioni! Hai vinto!", text(won, R.id.exitmessage));
		// One win out of one game gives 100%, and the win counter, the current streak and the best
		// streak each become 1.
		assertEquals("Percentuale di vittorie  : 100%", text(won, R.id.exitpercent));
		assertEquals(1, prefs().getInt(MainActivity.PARTITE_VINTE_KEY, 0));
		assertEquals(1, prefs().getInt(MainActivity.SERIE_CORRENTE_KEY, 0));
		assertEquals(1, prefs().getInt(MainActivity.SERIE_VINTE_KEY, 0));
		Dialog stats = menu(activity, R.id.action_statistics);
		assertEquals(" 1", text(stats, R.id.giocate));
		assertEquals(" 100%", text(stats, R.id.percent));
		// nuova deals a fresh 40-card mazzo and counts another game played, which brings the
		// counter to 2.
		won.findViewById(R.id.nuova).performClick();
		assertEquals(40, activity.mazzo.size());
		assertEquals(2, prefs().getInt(MainActivity.PARTITE_GIOCATE_KEY, 0));
		won.findViewById(R.id.uscita).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void undoPutsTheLastTurnBackOnTheStock() {
		MainActivity activity = start();
		// Undo right after a turn returns 4 and 7 to mazzo ahead of 9 in their old order and
		// empties pozzo. It also hides imgView3 and text1 again.
		deal(activity, 4, 7, 9);
		click(activity, R.id.imgView2);
		click(activity, R.id.imgView3);
		assertEquals(Arrays.asList(4, 7, 9), activity.mazzo);
		assertTrue(activity.pozzo.isEmpty());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.imgView3).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(android.R.id.text1).getVisibility());
	}

	@Test
	public void undoDoesNothingAfterACardWentUp() {
		MainActivity activity = start();
		// The turn leaves pozzo [5,0] and mazzo [9]. Once 0 has gone up, the undo click changes
		// neither list.
		deal(activity, 5, 0, 9);
		click(activity, R.id.imgView2);
		click(activity, R.id.imgView1);
		click(activity, R.id.imgView3);
		assertEquals(Arrays.asList(5), activity.pozzo);
		assertEquals(Arrays.asList(9), activity.mazzo);
	}

	@Test
	public void gameDialogReplaysDealsBacksAndExits() {
		MainActivity activity = start();
		// Copies the shuffled deal to compare against after the replay and the redeal.
		List<Integer> dealt = new ArrayList<Integer>(activity.mazzo);
		click(activity, R.id.imgView2);
		// sez1 replays the same deal and still counts a game played. sez2 then gives a different
		// mazzo and raises the count to 2.
		menu(activity, R.id.action_newgame).findViewById(R.id.sez1).performClick();
		assertEquals(dealt, activity.mazzo);
		assertEquals(1, prefs().getInt(MainActivity.PARTITE_GIOCATE_KEY, 0));
		menu(activity, R.id.action_newgame).findViewById(R.id.sez2).performClick();
		assertNotEquals(dealt, activity.mazzo);
		assertEquals(2, prefs().getInt(MainActivity.PARTITE_GIOCATE_KEY, 0));
		click(activity, R.id.imgView2);
		List<Integer> waste = new ArrayList<Integer>(activity.pozzo);
		Dialog game = menu(activity, R.id.action_newgame);
		// back2 only closes the dialog; pozzo from the last turn stays as it was.
		game.findViewById(R.id.back2).performClick();
		assertFalse(game.isShowing());
		assertEquals(waste, activity.pozzo);
		// uscita2 finishes the activity, like uscita in the end-of-game dialog.
		menu(activity, R.id.action_newgame).findViewById(R.id.uscita2).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void replayIsRefusedAfterALoss() {
		MainActivity activity = start();
		lose(activity);
		// redo2 after a loss keeps the lost position: mazzo stays empty and pozzo stays [5].
		menu(activity, R.id.action_newgame).findViewById(R.id.redo2).performClick();
		assertTrue(activity.mazzo.isEmpty());
		assertEquals(Arrays.asList(5), activity.pozzo);
	}

	@Test
	public void newGameAfterAnUnfinishedOneEndsTheStreak() {
		// The stored streak of 3 survives start-up. Choosing nuova2 with ULTIMA_PARTITA set then
		// sets the streak to 0.
		prefs().edit().putInt(MainActivity.SERIE_CORRENTE_KEY, 3).putBoolean(MainActivity.ULTIMA_PARTITA, true).commit();
		MainActivity activity = start();
		assertEquals(3, prefs().getInt(MainActivity.SERIE_CORRENTE_KEY, 0));
		menu(activity, R.id.action_newgame).findViewById(R.id.nuova2).performClick();
		assertEquals(0, prefs().getInt(MainActivity.SERIE_CORRENTE_KEY, -1));
	}

	@Test
	public void statisticsShowAndReset() {
		// 2 wins out of 4 games give 50%, and every figure is shown with a leading space.
		prefs().edit().putInt(MainActivity.PARTITE_GIOCATE_KEY, 4).putInt(MainActivity.PARTITE_VINTE_KEY, 2)
				.putInt(MainActivity.SERIE_CORRENTE_KEY, 1).putInt(MainActivity.SERIE_VINTE_KEY, 2)
				.putBoolean(MainActivity.ULTIMA_PARTITA, true).commit();
		MainActivity activity = start();
		Dialog stats = menu(activity, R.id.action_statistics);
		assertEquals(" 2", text(stats, R.id.vinte));
		assertEquals(" 4", text(stats, R.id.giocate));
		assertEquals(" 50%", text(stats, R.id.percent));
		assertEquals(" 1", text(stats, R.id.seriecorrente));
		assertEquals(" 2", text(stats, R.id.serievinte));
		// With checkBox1 unchecked, imageOk only closes the dialog and keeps the counters. With it
		// checked, imageOk resets wins, games and both streaks to 0.
		stats.findViewById(R.id.imageOk).performClick();
		assertFalse(stats.isShowing());
		assertEquals(2, prefs().getInt(MainActivity.PARTITE_VINTE_KEY, 0));
		stats = menu(activity, R.id.action_statistics);
		((CheckBox) stats.findViewById(R.id.checkBox1)).setChecked(true);
		stats.findViewById(R.id.imageOk).performClick();
		stats = menu(activity, R.id.action_statistics);
		for (int id : new int[] { R.id.vinte, R.id.giocate, R.id.seriecorrente, R.id.serievinte })
			assertEquals(" 0", text(stats, id));
	}

	@Test
	public void bestStreakIsKeptWhenALaterStreakIsShorter() {
		// A best streak of 5 is stored first. One win then makes the current streak 1 and leaves
		// the best at 5.
		prefs().edit().putInt(MainActivity.SERIE_VINTE_KEY, 5).commit();
		MainActivity activity = start();
		win(activity);
		assertEquals(1, prefs().getInt(MainActivity.SERIE_CORRENTE_KEY, 0));
		assertEquals(5, prefs().getInt(MainActivity.SERIE_VINTE_KEY, 0));
	}

	@Test
	public void settingsApplyAndHold() {
		MainActivity activity = start();
		// With 8,0,3, one turn and one imgView1 click put 0 on imageViewc and leave 8 showing on
		// imgView1. This lets the deck change be checked on both views.
		deal(activity, 8, 0, 3);
		click(activity, R.id.imgView2);
		click(activity, R.id.imgView1);
		Dialog settings = menu(activity, R.id.action_settings);
		RadioGroup deck = (RadioGroup) settings.findViewById(R.id.radioGroup1);
		RadioGroup background = (RadioGroup) settings.findViewById(R.id.radioGroup2);
		CheckBox sound = (CheckBox) settings.findViewById(R.id.checkLocset);
		// The defaults are radio10 for the deck, radio20 for the background and sound on.
		assertEquals(R.id.radio10, deck.getCheckedRadioButtonId());
		assertEquals(R.id.radio20, background.getCheckedRadioButtonId());
		assertTrue(sound.isChecked());
		deck.check(R.id.radio11);
		background.check(R.id.radio21);
		sound.setChecked(false);
		// imageSave redraws the board at once with the b drawables and the z29 background. With
		// sound off, a later turn plays no cardplace sound.
		settings.findViewById(R.id.imageSave).performClick();
		assertEquals(R.drawable.b00, shown(activity.findViewById(R.id.imageViewc)));
		assertEquals(R.drawable.b08, shown(activity.findViewById(R.id.imgView1)));
		assertEquals(R.drawable.z29, shown(activity.findViewById(R.id.main)));
		shadowOf(activity.soundPool).clearPlayed();
		click(activity, R.id.imgView2);
		assertFalse(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.cardplace));
		// A second activity reads the saved choices back, which shows that the background, deck
		// and sound settings persist.
		MainActivity again = start();
		assertEquals(R.drawable.z29, shown(again.findViewById(R.id.main)));
		settings = menu(again, R.id.action_settings);
		assertEquals(R.id.radio11, ((RadioGroup) settings.findViewById(R.id.radioGroup1)).getCheckedRadioButtonId());
		assertFalse(((CheckBox) settings.findViewById(R.id.checkLocset)).isChecked());
	}

	@Test
	public void helpClosesOnAClickOrATouch() {
		MainActivity activity = start();
		Dialog help = menu(activity, R.id.action_help);
		// The help3 view shows the help3 drawable. The dialog closes either when help2 is clicked
		// or when the dialog is touched.
		assertEquals(R.drawable.help3, shown(help.findViewById(R.id.help3)));
		help.findViewById(R.id.help2).performClick();
		assertFalse(help.isShowing());
		help = menu(activity, R.id.action_help);
		touch(help);
		assertFalse(help.isShowing());
	}

	@Test
	public void infoClosesOnATouch() {
		MainActivity activity = start();
		Dialog info = menu(activity, R.id.action_info);
		assertTrue(info.isShowing());
		// The info dialog closes on a touch anywhere.
		touch(info);
		assertFalse(info.isShowing());
	}
}
