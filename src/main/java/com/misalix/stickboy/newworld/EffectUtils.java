/*
 * Plays one-shot Spine effects and builds floating text or image actors that rise, fade and then
 * remove themselves. The Spine path resolves SpineData by name and builds a SkeletonComponent on a
 * ComponentActor taken from Objects.getCA. It then starts a single non-looping animation. When
 * that animation completes, the actor is torn down and handed back with Objects.putCA. The
 * float_up variants wrap their content in one actor driven by float_up_action, so text and images
 * animate the same way.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.data.Objects;

public class EffectUtils
{

	/**
	 * Looks up the SpineData row by name through the CSV data and delegates to the SpineData
	 * overload.
	 */
	public static ComponentActor play(String spineName, String animName)
	{
		SpineData spineData = PlatformDC.get().csv().getSpineData(spineName);
		return play(spineData, animName);
	}

	public static ComponentActor play(SpineData spineData, String animName)
	{
		ComponentActor ca;
		SkeletonData skeletonData = PlatformDC.get().getSkeletonData(spineData, false);
		final SkeletonComponent sk = Objects.skeletonDataToComponent(skeletonData);
		sk.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());

		ca = Objects.getCA();
		// A final copy, so the anonymous listener below can reach the actor it must recycle.
		final ComponentActor ca2 = ca;
		ca.addComponent(sk);

		Skeleton sk2 = sk.getSkeleton();
		// Resets bones and slots to the setup pose, so a reused skeleton does not start from the
		// pose its last animation left behind.
		sk2.setToSetupPose();

		AnimationState animSt = sk.getAnimationState();
		// Track 0 with loop false, so the complete callback below runs at the end of the single
		// play-through.
		animSt.setAnimation(0, spineData.s(animName), false);
		animSt.addListener(new AnimationState.AnimationStateAdapter()
		{
			@Override
			public void complete(int trackIndex, int loopCount)
			{
				// Destroys the actor, detaches it from its parent, then gives it back to Objects;
				// callers must not keep using the returned actor after the animation has finished.
				ca2.destroy();
				ca2.remove();
				Objects.putCA(ca2);
			}
		});

		return ca;
	}

	public static Action float_up_action(float offY, float duration)
	{
		// Moves up by offY while fading alpha to 0 over the same duration, then removes the actor;
		// e.g. offY 40 and duration 0.8 lift it 40 units over 0.8 s. A new action is built on each
		// call because a scene2d action belongs to one actor.
		Action action = Actions.sequence(
				Actions.parallel(
						Actions.moveBy(0, offY, duration),
						Actions.alpha(0, duration)
				),
				Actions.removeActor()
		);
		return action;
	}

	public static Actor float_up(String font, CharSequence text, float offY, float duration)
	{
		BitmapFont bmf = PlatformDC.get().tryGetBMF(font);
		return float_up(bmf, text, offY, duration);
	}

	public static Actor float_up(BitmapFont bmf, CharSequence text, float offY, float duration)
	{
		FontActor fa = new FontActor(bmf, text);
		fa.addAction(float_up_action(offY, duration));
		return fa;
	}

	public static Actor float_up_image(String atlas, String region, float offY, float duration)
	{
		TextureAtlas ta = Utils.load_get(atlas);
		return float_up_image(ta, region, offY, duration);
	}

	public static Actor float_up_image(TextureAtlas atlas, String region, float offY, float duration)
	{
		return float_up_image(atlas.findRegion(region), offY, duration);
	}

	public static Actor float_up_image(TextureRegion region, float offY, float duration)
	{
		ScalableAnchorActor sca = new ScalableAnchorActor(region);
		sca.addAction(float_up_action(offY, duration));
		return sca;
	}

}
