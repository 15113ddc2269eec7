/*
 * Behavior that shows an enemy health bar over its actor for a limited time after each showHP.
 * tryAddHpBar attaches the component once if the data enables it, and enter builds the ProgressBar
 * from atlas regions and places it on a UI group. update hides the bar after max_idle_time,
 * follows Health's percent and keeps the bar above the actor. A negative elapsed marks the idle
 * state, in which update does nothing.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.Utils;
import com.misalix.common.Xpatch;
import com.misalix.components.BaseBehavior;
import com.misalix.components.ComponentActor;
import com.misalix.stickboy.newworld.ui.ProgressBar;

public class EnemyHp extends BaseBehavior
{

	ProgressBar hpBar;
	Health health;
	float elapsed;
	float max_idle_time;
	float offX;
	float offY;

	DataSource dataSource;

	public EnemyHp setup(Health health, DataSource dataSource)
	{
		this.health = health;
		this.dataSource = dataSource;
		// The data gives milliseconds, so the default 5000 becomes 5 s. Both offsets default to
		// -1, which means initHpBar computes them later.
		max_idle_time = dataSource.getInt("max_idle_time", 5000)/1000f;
		offX = dataSource.getInt("hpBarOffX", -1);
		offY = dataSource.getInt("hpBarOffY", -1);
		return this;
	}

	void initHpBar()
	{
		TextureAtlas atlas = Utils.load_get("sceneui.atlas");
		String key = dataSource.getString("hpBg", "hpBg0");
		String key2 = dataSource.getString("hpFg", "hpFg0");
		TextureRegion bg = atlas.findRegion(key);
		TextureRegion fg = atlas.findRegion(key2);
		float len = dataSource.getInt("hpLen", bg.getRegionWidth());

		// Any negative offset counts as unset; e.g. a length of 80 gives -40, shifting the bar
		// left by half its length.
		if (offX < 0)
		{
			offX = -len/2f;
		}

		if (offY < 0)
		{
			CharacterData charData = dataSource.getCharacterData();
			// hit_height是enemy原始资源尺寸，但运行时会缩放
			// 故这里不加入enemy的缩放影响
			offY = charData.hit_height;
		}

		hpBar = new ProgressBar(len, health.getPercent());
		hpBar.setBars(Xpatch.create(bg, 10, 10), Xpatch.create(fg, 10, 10));
		// With anchor X at 0, offX is measured to the bar's left edge.
		hpBar.setAnchorX(0);
	}

	@Override
	public void update(float delta)
	{
		if (elapsed < 0)
		{
			// 平时无需处理
			return;
		}

		elapsed += delta;
		// After idling too long, the bar is hidden and elapsed is set to -1, so later calls return
		// early until showHP runs again; this call still finishes the sync below.
		if (elapsed >= max_idle_time)
		{
			if (hpBar != null)
			{
				hpBar.setVisible(false);
			}
			elapsed = -1;
		}

		if (hpBar != null)
		{
			// Clamps at 0 because Health.getPercent goes negative when damage overshoots hp.
			hpBar.setDestPercent(Math.max(0, health.getPercent()));
			if (hpBar.getShowPercent() <= 0)
			{
				// The bar is detached once its displayed value reaches 0.
				hpBar.remove();
			}
			updateHpPosition();
		}
	}

	private void updateHpPosition()
	{
		ComponentActor actor = getActor();
		hpBar.setPosition(
			actor.getX() + offX,
			actor.getY() + offY*actor.getScaleY() + 10
		);
	}

	public void showHP()
	{
		// Restarting at 0 brings update back to the active state; before enter has built the bar,
		// only the timer is reset.
		elapsed = 0;
		if (hpBar != null)
		{
			hpBar.setVisible(true);
			updateHpPosition();
		}
	}

	@Override
	public void enter()
	{
		super.enter();

		ComponentActor actor = getActor();
		if (actor == null)
		{
			return;
		}

		initHpBar();
		Group group = actor.getParent();
		Group groupUI = group;
		// If the actor sits in a PolyGroup, the bar goes to that group's parent instead.
		if (group instanceof PolyGroup)
		{
			groupUI = group.getParent();
		}
		groupUI.addActor(hpBar);
	}

	@Override
	public void exit()
	{
		if (hpBar != null)
		{
			hpBar.remove();
		}
	}

	public static void tryAddHpBar(ComponentActor actor, Health health, DataSource dataSource)
	{
		// Nothing is added unless hpShow is non-zero; an existing EnemyHp on the actor is reused,
		// so repeated calls only restart its timer.
		int show1 = dataSource.getInt("hpShow", 0);
		if (show1==0){
			return;
		}
		EnemyHp hp = actor.getComponentByType(EnemyHp.class);
		if (hp == null)
		{
			hp = new EnemyHp();
			hp.setup(health, dataSource);
			actor.addComponent(hp);
		}
		hp.showHP();
	}

}
