/*
 * Shows two pop-up counters, one for combos and one for kills, each made of a number actor and a
 * label image. The constructor loads three digit fonts and matching label regions from the scene
 * atlas. setup must run next so the actors have a group and positions. showCombo and showKills
 * pick a tier from the count, swap the font and label when the tier changes, add the actors to the
 * group on first use and bounce them in. Combo hiding is left to the caller through
 * onComboTimeout, while the kill counter hides itself through its own per-frame action.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;

public class TextEffect {
	Group group;
	/**
	 * One label region per tier, indexed the same way as ts_digits.
	 */
	final Array<TextureRegion> combo_regions = new Array<TextureRegion>(4);
	/**
	 * Passed to combo_x as its text; showCombo rewrites it in place instead of building a new
	 * string.
	 */
	final StringBuilder combo_x_sb = new StringBuilder(3);
	XKillAction killAction = new XKillAction();

	final Array<TextureRegion> kills_regions = new Array<TextureRegion>(4);
	final StringBuilder kills_x_sb = new StringBuilder(3);
	/**
	 * -1 means no counter is shown; matchIndex maps it to tier -1, so any positive count that
	 * follows counts as a tier change.
	 */
	int last_combo = -1;
	int last_kills = -1;

	final Array<TextureString> ts_digits = new Array<TextureString>(4);
	
	TexStringActor combo_x;
	ScalableAnchorActor combo_text;

	TexStringActor kills_x;
	ScalableAnchorActor kills_text;

	public TextEffect() {
		// Tier suffixes: tier 0 uses the et1, combo1 and kills1 assets, and tier 2 uses the et3
		// ones.
		char[] digitsChar = {'1', '2', '3'};

		TextureAtlas sceneAtlas = Utils.load_get("sceneui.atlas");
		for (char ch : digitsChar) {
			TextureString textureString = new TextureString();
			textureString.addDigits(sceneAtlas, "et" + ch);
			ts_digits.add(textureString);
			// region
			combo_regions.add(sceneAtlas.findRegion("combo" + ch));
			kills_regions.add(sceneAtlas.findRegion("kills" + ch));
		}
		// actors
		combo_x = new TexStringActor(ts_digits.first(), combo_x_sb);
		combo_text = new ScalableAnchorActor(null);
		kills_x = new TexStringActor(ts_digits.first(), kills_x_sb);
		kills_text = new ScalableAnchorActor(null);
		// The action lives on kills_x and drives the kill counter's bounce and auto-hide each
		// frame.
		kills_x.addAction(killAction);
	}// TextEffect()
	
	public void setup(Group group, float comboX, float comboY, float killsX, float killsY) {
		this.group = group;
		setupCombo(comboX, comboY);
		setupKills(killsX, killsY);
	}
	
	void setupCombo(float comboX, float comboY) {
		// The label is anchored at 1 and the number at 0, and the number is placed 15 units to the
		// right of the shared point.
		combo_text.setAnchorX(1);
		combo_x.setAnchorX(0);
		
		// pos
		combo_text.setPosition(comboX, comboY);
		combo_x.setPosition(comboX + (14 + 1), comboY);
	}


	void setupKills(float killsX, float killsY) {
		// Mirrored layout: the number sits 15 units to the left of the label's point, with the
		// anchors swapped.
		kills_text.setAnchorX(0);
		kills_x.setAnchorX(1);

		// pos
		kills_text.setPosition(killsX, killsY);
		kills_x.setPosition(killsX - (14 + 1), killsY);
	}
	
	/** first appear **/
	void makeAppear0(Actor actor) {
		// Starts small at 0.3 and bounces up to 1.2 over 0.4 s, then hides the actor.
		actor.setScale(0.3f);
		actor.addAction(Actions.sequence(
			Actions.scaleTo(1.2f, 1.2f, 0.4f, Interpolation.bounceOut),
			Actions.visible(false)
		));
	}
	
	void makeAppear(Actor actor) {
		actor.setScale(0.3f);
		actor.addAction(Actions.scaleTo(1.2f, 1.2f, 0.4f, Interpolation.bounceOut));
	}


	/** index **/
	static int matchIndex(int[] table, int value) {
		// Example with table {10, 20}: 0 or -1 gives -1, 9 gives 0, 10 gives 1, and 25 gives 2
		// (table.length), so any value past the last bound lands in the top tier.
		if (value <= 0) return -1;
		int index = 0;
		for (; index < table.length; index++) {
			if (value < table[index]) return index;
		}
		return index; //table.length
	}
	
	boolean prepareCombo(int new_combo) {
		boolean change;
		int[] combo_table = {10, 20};
		int i1 = matchIndex(combo_table, last_combo);
		int i2 = matchIndex(combo_table, new_combo);
		// A tier change swaps the digit font and label; with last_combo at -1, any positive count
		// is a change.
		change = (i1 != i2);
		if (change) {
			combo_x.setMap(ts_digits.get(i2));
			combo_text.setTextureRegion(combo_regions.get(i2));
		}
		// Actors join the group lazily, so setup must have set group before the first show.
		if (combo_x.getParent() == null) group.addActor(combo_x);
		if (combo_text.getParent() == null) group.addActor(combo_text);
		return change;
	}
	
	boolean prepareKills(int new_kills) {
		boolean change;
		// Kill tiers: 1 to 4 is tier 0, 5 and 6 are tier 1, 7 and up is tier 2.
		int[] kills_table = {5, 7};
		int i1 = matchIndex(kills_table, last_kills);
		int i2 = matchIndex(kills_table, new_kills);
		change = (i1 != i2);
		if (change) {
			kills_x.setMap(ts_digits.get(i2));
			kills_text.setTextureRegion(kills_regions.get(i2));
		}
		if (kills_x.getParent() == null) group.addActor(kills_x);
		if (kills_text.getParent() == null) group.addActor(kills_text);
		return change;		
	}

	public TextEffect setComboPosition(float x, float y) {
		// Both actors go to the same point, without the 15-unit gap used by setupCombo; their
		// anchors still differ.
		combo_x.setPosition(x, y);
		combo_text.setPosition(x, y);
		return this;
	}
	
	public TextEffect setKillsPosition(float x, float y) {
		kills_x.setPosition(x, y);
		kills_text.setPosition(x, y);
		return this;
	}

	public void showCombo(int combo) {
		boolean first = prepareCombo(combo);
		combo_x_sb.setLength(0);
		combo_x_sb.append(combo);
		
		combo_x.setVisible(true);
		combo_text.setVisible(true);
		// The label bounces only when the tier changed, while the number bounces on every call.
		if (first) makeAppear(combo_text);
		makeAppear(combo_x);
		
		last_combo = combo;
	}
	
	public void showKills(int kills) {
		prepareKills(kills);
		// Timing of the kill display, hiding included, is left to killAction.
		killAction.showX(kills);
	}

	public void onComboTimeout() {
		combo_x.setVisible(false);
		combo_text.setVisible(false);
		// Resetting to -1 makes the next showCombo swap assets and bounce the label again.
		last_combo = -1;
	}
	
	public void onKillsTimeout() {
		kills_x.setVisible(false);
		kills_text.setVisible(false);
		last_kills = -1;
	}

	
	/**
	 * Per-frame driver for the kill counter: time counts down to hiding, while two elapsed clocks
	 * run the number and label bounces. A clock at -1 is idle, and its first frame starts it at 0.
	 */
	class XKillAction extends Action {
		float time;

		float delay_time = 2, number_up_time = 0.2f;
		// declared after its parts so that they are already initialized
		final float MAX_TIME = number_up_time + delay_time;
		
		boolean needUpdate = false;
		float number_elapsed_time = -1;
		float s1 = 0.3f, s2 = 1.2f; 
		float kill_all_elapsed_time = -1;
		void showX(int num) {
			kills_x_sb.setLength(0);
			kills_x_sb.append(num);
			// An idle label clock means the counter is hidden, so a fresh show gets the full 2.2
			// s.
			if (kill_all_elapsed_time < 0) {
				time = MAX_TIME;
			} else {
				// Mid-bounce, the remaining bounce time is added: a hit 0.05 s into the bounce
				// adds 0.15 s.
				time += Math.max(0, number_up_time - number_elapsed_time);
				// The bounce restarts only once the earlier one is over.
				if (number_elapsed_time >= number_up_time) {
					// jump
					number_elapsed_time = 0;
					time = MAX_TIME;
					kills_x.setScale(s1);
				}				
			}
			needUpdate = true;
			kills_x.setVisible(true);
			kills_text.setVisible(true);
		}
		
		void onTimeout() {
			kills_x.setVisible(false);
			kills_text.setVisible(false);
			kill_all_elapsed_time = -1;
			number_elapsed_time = -1;
			needUpdate = false;
			kills_x.setScale(s1);
			kills_text.setScale(s1);
		}
		
		void update_X(float delta) {
			// Once the clock reaches 0.2 s the scale is no longer touched and stays at its last
			// value, 1.2 at full progress.
			if (number_elapsed_time < number_up_time) {
				if (number_elapsed_time < 0) {
					number_elapsed_time = 0;
				} else {
					number_elapsed_time += delta;
				}
				kills_x.setScale(Interpolation.bounceOut.apply(s1, s2, Math.min(1, number_elapsed_time / number_up_time)));
			}
		}
		
		void update_text(float delta) {
			if (kill_all_elapsed_time < number_up_time) {
				if (kill_all_elapsed_time < 0) {
					kill_all_elapsed_time = 0;
				} else {
					kill_all_elapsed_time += delta;
				}
				kills_text.setScale(Interpolation.bounceOut.apply(s1, s2, Math.min(1, kill_all_elapsed_time / number_up_time)));
			}
		} // update_text()
		
		void update(float delta) {
			update_text(delta);
			update_X(delta);
			// hide
			time -= delta;
			// After 2.2 s without a restarted bounce the counter hides and both clocks return to
			// idle.
			if (time < 0) onTimeout();
		}
		
		@Override
		public boolean act(float delta) {
			if (needUpdate) update(delta);
			// Returning false keeps the action attached for good; needUpdate gates the work.
			return false;
		} // act()
	} //XKillAction
}
