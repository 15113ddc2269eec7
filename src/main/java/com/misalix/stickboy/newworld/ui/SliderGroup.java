/*
 * Horizontal carousel: slide i sits at screenWidth/2 + i*slide_dx inside this group, and the
 * group's own X is shifted negative, so X = -i*slide_dx brings slide i to the centre. setup
 * installs a capture listener that routes touch down, drag and up to down, move and up. move makes
 * the group follow the finger, with rubber-band limits at both ends. up estimates a fling speed
 * from a rolling window of (time, x) samples, animates toward the flung position and then snaps to
 * the nearest slide. Drawing replaces the child pass: only slides near the screen are drawn, each
 * scaled by its distance from the centre.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import java.util.LinkedList;

public class SliderGroup extends Group {

	public static class ItemGroup extends Group {
		public void onClick(int slide_index, float mouseX, float mouseY) {
		}
	}

	// alternating (time, stageX) samples of the drag
	LinkedList<Long> queue = new LinkedList<Long>();
	/**
	 * Slides in index order; index i is placed at screenWidth/2 + i*slide_dx.
	 */
	Array<Group> slides = new Array<Group>();
	float slide_dx; // between slides
	float slide_y;
	/**
	 * Scale for a slide at the centre and for one a full slide_dx or more away; drawSlides blends
	 * between the two.
	 */
	float scale_unfocused = 0.618034f, scale_focused = 1.0f;

	/**
	 * Most a drag or fling may overshoot past either end, in pixels.
	 */
	float ELASTIC = 100;
	float screenWidth = 800;

	/**
	 * Registered as a capture listener so the carousel sees touches before the slides it contains
	 * do.
	 */
	void handleSlide() {
		addCaptureListener(new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return down(event, x, y);
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				move(event, x, y);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				up(event, x, y);
			}
		});
	}

	/**
	 * Set the spacing before addSlide, which places new slides using the current slide_dx; this
	 * call also repositions slides already added.
	 */
	public SliderGroup setSlide(float dx, float y) {
		slide_dx = dx;
		slide_y = y;
		updateSlidePosition();
		return this;
	}

	public SliderGroup setSlideScale(float focused_scale, float unfocused_scale) {
		scale_focused = focused_scale;
		scale_unfocused = unfocused_scale;
		return this;
	}

	private void updateSlidePosition() {
		float slide_x = screenWidth / 2.0f;
		float y = slide_y;
		for (int i = 0; i < slides.size; i++) {
			Group slide = slides.get(i);
			slide.setPosition(slide_x, y);
			slide_x += slide_dx;
		}
	}
	private void updateSize() {
		// Width covers the first slide's offset plus every gap, e.g. 800 + 4*300 = 2000 for five
		// slides.
		float w = screenWidth + (slides.size - 1) * slide_dx ;
		setSize(w, screenWidth);
	}

	public SliderGroup setScreenWidth(float w) {
		screenWidth = w;
		updateSlidePosition();
		return this;
	}

	public SliderGroup setElastic(float elastic) {
		ELASTIC = elastic;
		return this;
	}

	public void addSlide(Group... slides_) {
		// Continues from the slot after the last existing slide, so repeated calls append in
		// order.
		float slide_x = screenWidth / 2.0f + slides.size * slide_dx;
		for (Group g : slides_) {
			slides.add(g);
			g.setPosition(slide_x, slide_y);
			this.addActor(g);
			slide_x += slide_dx;
		}
		updateSize();
	}

	/**
	 * Jumps straight to slide current without animation, then starts listening for touches;
	 * slide_dx must already be set for the jump to land right.
	 */
	public void setup(int current) {
		setX(indexToX(current));
		handleSlide();
	}

	void drawSlides(SpriteBatch batch, float parentAlpha) {
		float x = getX();
		// Widens the range from the slide nearest the centre until a slide tests past the left or
		// right screen edge.
		int start = toSlide(x);
		int end = start;
		for (; start > 0; start--) {
			Group g = slides.get(start);
			if (g.getX() + g.getWidth() / 2 + x < 0) {
				break;
			}
		}
		for (; end < slides.size - 1; end++) {
			Group g = slides.get(end);
			float xx = g.getX() - g.getWidth() / 2 + x;
			if (xx > screenWidth) {
				break;
			}
		}

		// draw from the outside in, so the slide nearest the center ends on top
		while (start <= end) {
			Group sg = slides.get(start);
			Group eg = slides.get(end);
			// Offsets of the two end slides' x positions from the screen centre, in screen
			// coordinates.
			float ds = sg.getX() + x - screenWidth / 2;
			float de = eg.getX() + x - screenWidth / 2;
			if (Math.abs(ds) > Math.abs(de)) {
				// draw sg instead
				sg.setScale(calculateScaleFactor(calculateFactor(sg.getX())));
				sg.draw(batch, parentAlpha);
				start++;
			}
			else {
				// draw eg instead
				eg.setScale(calculateScaleFactor(calculateFactor(eg.getX())));
				eg.draw(batch, parentAlpha);
				end--;
			}
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
	}

	@Override
	protected void drawChildren(Batch batch, float parentAlpha) {
		// Slides are drawn only through drawSlides, in distance order; the batch must be a
		// SpriteBatch for this cast.
		drawSlides((SpriteBatch) batch, parentAlpha);
	}


	// ///////// Drag logic  /////////
	float initX, oldX;

	@SuppressWarnings("unchecked")
	boolean down(InputEvent event, float x, float y) {
		// Returning false leaves the drag and up events of this touch unhandled by the carousel.
		if (hit(x, y, getTouchable() == Touchable.enabled) == null) return false;
		initX = getX();
		oldX = event.getStageX();
		// Stops any running fling or snap animation so the finger takes over from the current X.
		clearActions();
		queue.clear();
		try {
			long tmp = System.currentTimeMillis();
			// Fills the window with 30 copies of the start sample, so a short drag measures speed
			// from the touch-down point.
			for (int i = 0; i < 30; ++i) {
				queue.add(tmp);
				queue.add((long)oldX);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	void move(InputEvent event, float x, float y) {
		// Stage coordinates are used because the group moves under the finger, which would shift
		// local x.
		float xx = event.getStageX();
		float dx = xx - oldX;
		float destX = adjustMove(initX + dx);
		setX(destX);

		try {
			// Drops the oldest (time, x) pair and appends the newest, keeping 30 pairs.
			queue.poll();
			queue.poll();
			queue.add(System.currentTimeMillis());
			queue.add((long) xx);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	void up(InputEvent event, float x, float y) {
		// Records the release point as a final sample before computing the fling.
		move(event, x, y);
		handleSlideMove();
	}

	int toSlide_(float X) {
		// Rounds to the nearest slide: with slide_dx 300, X -400 gives 1.83, truncated to 1, and X
		// -500 gives 2.17, truncated to 2.
		float idx = -X / slide_dx + 0.5f;
		return (int)idx;
	}

	int toSlide(float X) {
		return MathUtils.clamp(toSlide_(X), 0, slides.size - 1);
	}

	public int currentIndex() {
		return toSlide(getX());
	}

	float adjustMove(float xx) {
		// Inside [minX, 0] the position passes through unchanged; past an end the excess is scaled
		// by 0.7 and capped at ELASTIC, e.g. 200 becomes min(100, 140) = 100 with ELASTIC 100.
		float minX = -((slides.size - 1) * slide_dx);
		if (xx > 0) {
			xx = Math.min(ELASTIC, 0.7f * xx);
		} else if (xx < minX ) {
			// xx - minX < 0
			float tmpx = (xx - minX) * 0.7f + minX;
			xx = Math.max(minX - ELASTIC, tmpx);
		}
		return xx;
	}

	void adjustFinal() {
		int idx = toSlide(getX());
		moveToIndex(idx);
	}

	void handleSlideMove() {
		try {
			int n = queue.size();
			if (n <= 3) {
				adjustFinal();
				return;
			}
			@SuppressWarnings("unchecked")
			Long[] tmp = new Long[n];
			queue.toArray(tmp);

			// Distance and time between the oldest and newest samples; even indices hold times and
			// odd ones hold x.
			float dx = tmp[n - 1] - tmp[1];
			long dT = tmp[n - 2] - tmp[0];
			// A zero time span or a move of 8 pixels or less counts as no fling.
			if (dT == 0 || Math.abs(dx) <= 8) {
				// just finalize it
				adjustFinal();
				return;
			}

			float dt = dT / 1000.0f;
			// Throws 40% of the speed as extra distance: 240 px over 0.3 s is 800 px/s, which adds
			// 320 px.
			float dx2 = dx / dt * 0.4f;
			float destX = getX() + dx2;
			destX = adjustMove(destX);

			// The animation takes 2.5 ms per pixel, kept between 0.2 and 3 seconds.
			dt = MathUtils.clamp(Math.abs(destX - getX()) * 0.0025f, 0.2f, 3f);

			addAction(Actions.sequence(
					Actions.moveTo(destX, 0, dt, Interpolation.exp5Out),
					new Action() {
						@Override
						public boolean act(float delta) {
							// Snaps to the nearest slide once the fling animation ends.
							adjustFinal();
							return true;
						}
					}));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	float indexToX(int index) {
		return -(index * slide_dx);
	}

	void moveToIndex(int idx) {
		// move to idx
		float x = indexToX(idx);
		// 2.5 ms per pixel, so 400 px takes 1 s.
		float t = Math.abs(x - getX()) * 0.0025f;
		addAction(Actions.moveTo(x, getY(), t, Interpolation.sine));
	}

	/**
	 * Cosine ease from 0 at t=0 to 1 at t=1, passing 0.5 at t=0.5 and flat at both ends.
	 */
	static float interpolate(float t) {
		// 0-1
		return (1 + MathUtils.cosDeg((1 - t) * 180)) / 2;
	}


	/**
	 * Linear blend: factor 0 gives scale_focused and 1 gives scale_unfocused.
	 */
	float calculateScaleFactor(float factor) {
		float s1 = scale_focused;
		float s2 = scale_unfocused;
		return s1 + (s2 - s1) * factor;
	}


	float calculateFactor(float x) {
		// distance of the slide from the screen center, clamped to 0 ~ slide_dx
		float screenX = x + getX();
		// Any distance of one slide gap or more gives factor 1, so every farther slide uses the
		// unfocused scale.
		float distance = Math.min(slide_dx, Math.abs(screenX - screenWidth / 2));
		return interpolate(distance / slide_dx);
	}
}
