/*
 * Drives an enemy robot frame by frame as a behavior-tree component. Each tick, behave picks a
 * distance band between the robot and the player and pushes the matching behavior onto the bcs
 * stack. It then runs the top of that stack until it stops returning Running. Workers built once
 * in makeAI are shared animation-plus-timer units keyed by the int constants; AttackAction and
 * MidAction choose among them by configured weights, and tryReset cancels a reused one before it
 * restarts. Hits passed to addHurtItem are counted by HurtCount, which sets pendingDefense for
 * try_switch_behavior to turn into a defensive worker. Call init (which runs init2) first, then
 * makeAI, and set player before behave runs.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.misalix.common.utils.Selector;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.entry.ArrayQueue;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.SpineData;

import java.util.HashMap;
import java.util.Map;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.Cancelable;
import net.misalix.behavior.tree.core.NoopTime;
import net.misalix.behavior.tree.core.RandomDelay;
import net.misalix.behavior.tree.core.ReturnCode;
import net.misalix.behavior.tree.core.composites.ParallelSelector1;
import net.misalix.behavior.tree.core.composites.SequenceRepeat;
import net.misalix.behavior.tree.core.decorators.RandomTimer;
import net.misalix.behavior.tree.core.decorators.Repeat;
import net.misalix.behavior.tree.core.decorators.Timer;

public class RobotAI implements BehaviorComponent {

    /**
     * Keys into the workers map; each key that makeAI puts names one shared worker instance.
     */
    static final int RUSH = 1;
    static final int LIFT = 2;

    /**
     * One recorded hit. time is compared with System.currentTimeMillis in HurtCount.check, so it
     * must be milliseconds on that clock. data becomes pendingDefense and picks the reaction in
     * takeDefense.
     */
    static class HurtItem {
        long time;
        int data;
    }

    static final int DRAWBACK_DEFENSE = 11;

    /**
     * Defaults kept until initDefenseParameters overrides them. Defense triggers when
     * defense_count hits fall within defense_time_interval milliseconds, switch_delay is the wait
     * in seconds before reacting, and defense_prob is compared with a 0..100 draw.
     */
    static class DefenseParameter {
        int defense_count = 2;
        int defense_prob = 50;
        int defense_time_interval = 4000;
        float switch_delay = 0.4f;
    }

    static final int START_DEFENSE = 4;
    static final int END_DEFENSE = 5;
    static final int IDLE_DEFENSE = 7;
    static final int IDLE = 6;
    static final int FIRE = 3;
    static final int MOVE = 8;
    static final int MOVE_SHAKE = 9;
    static final int MOVE_FIX = 10;

    /**
     * Distance bands returned by determineStep and consumed by switchStep; takeDefense also
     * compares hit data against NEAR and MID.
     */
    static final int NEAR = 1;
    static final int MID = 2;
    static final int FAR = 3;

    RobotBehavior robot;
    PlayerBehavior player;
    DataSource dataSource;

    DefenseParameter dp;
    SpineData spineData;
    SkeletonComponent skeletonComponent;

    /**
     * Stack of active behaviors. behave runs the entry returned by peek, pops it once it stops
     * returning Running, and picks a new band only when the stack is empty.
     */
    Array<BehaviorComponent> bcs = new Array<>(2);
    int die = 0;

    // distance

    BehaviorComponent far;
    BehaviorComponent mid;
    BehaviorComponent near;

    final static int INT_LEVEL_ACT = 11;
    final static int INT_LEVEL_DEFENSE = 10;
    final static int INT_LEVEL_IDLE = 12;

    /**
     * Candidates for takeDefense when the last behavior run was the IDLE worker; one is chosen
     * uniformly by index.
     */
    int[] idle_up = new int[] {
            IDLE_DEFENSE, MOVE_SHAKE, DRAWBACK_DEFENSE
    };
    int int_level = 1;
    boolean interruptible = true;

    /**
     * Candidates for takeDefense when the hit data equals NEAR.
     */
    int[] move_front = new int[] {
            MOVE_SHAKE, MOVE
    };

    /**
     * Candidates for takeDefense when the hit data equals MID.
     */
    int[] move_up = new int[] {
            IDLE_DEFENSE, MOVE_SHAKE, MOVE_FIX
    };

    BulletSensor bulletSensor = new BulletSensor();

    // state
    BehaviorComponent last_behavior;
    /**
     * A non-zero value means a counted hit is waiting for a reaction. It holds the HurtItem data
     * and is cleared by try_switch_behavior once switch_delay runs out.
     */
    int pendingDefense = 0;
    /**
     * Null when defenseEnabled is 0, in which case addHurtItem drops every hit.
     */
    HurtCount hc;

    // distance segment
    float[] prob_seg = {
            100, 200, 400, 450
    };

    /**
     * Seconds left before a pending defense is acted on. do_defense reloads it from
     * dp.switch_delay and try_switch_behavior counts it down by delta.
     */
    float switch_delay = 0.3f;

    // behavior configuration
    Map<Integer, BehaviorComponent> workers = new HashMap<>(4);

    // @formatter:off
    static class RandomItem <T>{
        /**
         * Weight read from dataSource. AnimationSelector drops items whose weight is zero or
         * below, so setting a weight key to 0 removes that choice.
         */
        float random_weight;
        T object;
        RandomItem(float random_weight, T object) {
            super();
            this.random_weight = random_weight;
            this.object = object;
        }
    }

    /**
     * Slides the actor horizontally by vx units per second and never finishes on its own, so
     * callers wrap it in makeTimer; setVelocity ignores ay. With vx -200 and delta 0.016 the actor
     * moves 3.2 units left per frame.
     */
    class MoveBehavior implements BehaviorComponent{
        Actor actor;
        float vx;
        
        public MoveBehavior(Actor actor) {
            super();
            this.actor = actor;
        }

        public Actor getActor() {
            return actor;
        }

        public void setActor(Actor actor) {
            this.actor = actor;
        }

        public MoveBehavior setVelocity(float ax, float ay) {
            this.vx = ax;
            return this;
        }

        public float getVx() {
            return vx;
        }

        @Override
        public ReturnCode behave(float delta) {
            actor.setX(actor.getX() + vx * delta);
            return ReturnCode.Running;
        }
    }

    /**
     * Near-band behavior: it picks one worker by weight, runs it until it stops returning Running,
     * then picks again on the next call. The constructor reads FIRE, MOVE and MOVE_SHAKE from
     * workers, so those must be put first.
     */
    class AttackAction implements BehaviorComponent, Cancelable{
        boolean need_select = true;
        AnimationSelector<BehaviorComponent> animations = new AnimationSelector<BehaviorComponent>();
        BehaviorComponent current;

        AttackAction() {
            // Time keys are milliseconds. The -1 default for the second value puts it below the
            // first, so makeAction uses a fixed delay instead of a random range.
            float m_idle_1 = dataSource.getInt("attackIdleTime", 1) / 1000f;
            float m_idle_2 = dataSource.getInt("attackIdleTime2", -1) / 1000f;

            animations.setAnimations(
                    new RandomItem<BehaviorComponent>(dataSource.getInt("attackFireWeight", 1), workers.get(FIRE)),
                    new RandomItem<BehaviorComponent>(dataSource.getInt("attackIdleWeight", 1), makeAction("idle", m_idle_1, m_idle_2)),
                    new RandomItem<BehaviorComponent>(dataSource.getInt("attackMoveWeight", 1), workers.get(MOVE)),
                    new RandomItem<BehaviorComponent>(dataSource.getInt("attackMoveShakeWeight", 1), workers.get(MOVE_SHAKE))
            );
        }
        @Override
        public ReturnCode behave(float delta) {
            if (need_select){
                need_select = false;
                current = animations.select();
                // tryReset cancels the worker if it is Cancelable, because the same instances are
                // shared by AttackAction, MidAction and the defense reactions.
                tryReset(current);
            }
            ReturnCode ret = current.behave(delta);
            // Any non-Running result, success or failure, forces a fresh pick on the next tick.
            if (ret != ReturnCode.Running) {
                need_select  = true;
            }
            return ret;
        }
        
        void selectAction(BehaviorComponent animation) {
            this.need_select = false;
            this.current = animation;
            tryReset(current);
        }

        @Override
        public void cancel() {
            // Only forces a new pick; the worker that was running is not cancelled here.
            need_select = true;
        }
    }
    
    /**
     * Mid-band behavior that picks in two weighted stages: step1 chooses between the move and idle
     * selectors, then that selector chooses the worker. RUSH, MOVE, MOVE_SHAKE and MOVE_FIX must
     * already be in workers when this is constructed.
     */
    class MidAction implements BehaviorComponent, Cancelable{
        boolean need_select = true;

        BehaviorComponent current_animation;
        final AnimationSelector<BehaviorComponent> select_idle = new AnimationSelector<>();
        final AnimationSelector<BehaviorComponent> select_move = new AnimationSelector<>();
        final AnimationSelector<AnimationSelector<BehaviorComponent> > step1 = new AnimationSelector<>();
        
        MidAction() {

            select_move.setAnimations(
                    new RandomItem<BehaviorComponent>(dataSource.getInt("midRushWeight", 1), workers.get(RUSH)),
                    new RandomItem<BehaviorComponent>(dataSource.getInt("midMoveWeight", 1), workers.get(MOVE)),
                    new RandomItem<BehaviorComponent>(dataSource.getInt("midMoveShakeWeight", 1), workers.get(MOVE_SHAKE)),
                    new RandomItem<BehaviorComponent>(dataSource.getInt("midMoveFixWeight", 1), workers.get(MOVE_FIX)));

            float m_idle_1 = dataSource.getInt("midIdleTime", 1) / 1000f;
            float m_idle_2 = dataSource.getInt("midIdleTime2", -1) / 1000f;

            select_idle.setAnimations(
                    new RandomItem<BehaviorComponent>(dataSource.getInt("midIdleWeight", 1), makeAction("idle", m_idle_1, m_idle_2)),
                    new RandomItem<BehaviorComponent>(dataSource.getInt("midIdleDefenseWeight", 1), makeAction("idleDefense", m_idle_1, m_idle_2)));

            step1.setAnimations(
                    new RandomItem<AnimationSelector<BehaviorComponent> >(dataSource.getInt("midSelMoveWeight", 1), select_move),
                    new RandomItem<AnimationSelector<BehaviorComponent> >(dataSource.getInt("midSelIdleWeight", 1), select_idle)
            );
        }

        /**
         * Chains both stages, so the result may come from either the move or the idle selector.
         */
        BehaviorComponent selectAction(){
            return step1.select().select();
        }

        /**
         * Lets a caller force the next worker; clearing need_select makes behave run it instead of
         * picking.
         */
        void selectAction(BehaviorComponent animation) {
            this.need_select = false;
            this.current_animation = animation;
            tryReset(current_animation);
        }
        
        BehaviorComponent select_idle() {
            return select_idle.select();
        }
        
        BehaviorComponent select_move() {
            return select_move.select();
        }
        
        @Override
        public ReturnCode behave(float delta) {
            if (need_select){
                need_select = false;
                current_animation = selectAction();
                tryReset(current_animation);
            }
            ReturnCode ret = current_animation.behave(delta);
            if (ret != ReturnCode.Running) {
                need_select  = true;
            }
            return ret;
        }

        @Override
        public void cancel() {
            need_select = true;
        }
    }
    
    /**
     * Sliding window of recent hits, backed by a pool so HurtItem objects are reused instead of
     * allocated per hit.
     */
    class HurtCount{
        Pool<HurtItem> pool = new Pool<HurtItem> (){
            @Override
            protected HurtItem newObject() {
                return new HurtItem();
            }
        };
        ArrayQueue<HurtItem> queue = new ArrayQueue<> ();
        void addHurt(long t, int data) {
            HurtItem item = pool.obtain();
            item.time = t;
            item.data = data;
            queue.push(item);
            check(item);
        }

        /**
         * Entries at index 0 are popped and pooled while older than the interval, stopping at the
         * first recent one. Example with defense_count 2, interval 4000 and now 6000: if index 0
         * holds a hit at 1000 it is 5000 old and dropped, leaving one entry, so nothing triggers;
         * hits at 3000 and 6000 both stay and call do_defense.
         */
        void check(HurtItem check) {
            long now = System.currentTimeMillis();
            if (queue.size() >= dp.defense_count) {
                while(queue.size() > 0){
                    HurtItem item = queue.get(0);
                    if (now - item.time > dp.defense_time_interval) {
                        queue.pop();
                        pool.free(item);
                    } else {
                        break;
                    }
                }
            }
            if (queue.size() >= dp.defense_count) {
                do_defense(check);
            }
        }

        /**
         * Only records the reaction; try_switch_behavior changes the stack later, once
         * switch_delay reaches zero. A later hit overwrites pendingDefense and restarts the delay.
         */
        void do_defense(HurtItem check) {
            pendingDefense = check.data;
            switch_delay = dp.switch_delay;
        }
    }
 // @formatter:on

    static class AnimationSelector <T> implements Selector.SelectOp{
        /**
         * Selector reads the size and weights back through this SelectOp.
         */
        final Selector selector;
        final Array<RandomItem<T> > items = new Array<>();

        AnimationSelector() {
            selector = new Selector(this);
        }

        @Override
        public int getSize() {
            return items.size;
        }

        @Override
        public float getWeight(int index) {
            return items.get(index).random_weight;
        }
        
        /**
         * Replaces every item, keeping only positive weights, then resets the selector so it works
         * from the new list.
         */
        @SuppressWarnings("unchecked")
        AnimationSelector setAnimations(RandomItem<T> ... addedItems) {
            items.clear();
            for (RandomItem<T> item : addedItems) {
                if (item.random_weight > 0) {
                    items.add(item);
                }
            }
            selector.reset(this);
            return this;
        }

        AnimationSelector addAnimation(RandomItem<T> added) {
            if (added.random_weight > 0) {
                items.add(added);
            }
            return this;
        }

        /**
         * Returns the object at whatever index Selector picks from items.
         */
        T select(){
            return items.get(selector.select(this)).object;
        }
    }

    /**
     * Checks the player's bullets against zones around the robot and drives the START_DEFENSE and
     * END_DEFENSE workers through makeDefense and setDefenseEnd.
     */
    class BulletSensor{
        float dx, dy;
        float detect_elapsed, detect_period;
        float urgency;

        /**
         * Two zones. left: x below robot x + dx and y no higher than robot y + height + dy. right:
         * x below robot x and y strictly inside the hit height. With dx 60, dy 90, height 100 and
         * the robot at (500, 0), a bullet at (550, 180) is in left and one at (600, 50) is in
         * neither.
         */
        boolean isDanger(float x, float y) {
            ComponentActor robot_actor = robot.getActor();
            float h = robot.getHitHeight();
            boolean left = !(x >= robot_actor.getX() + dx || y > robot_actor.getY() + h + dy);
            boolean right = !(x >= robot_actor.getX() || (y <= robot_actor.getY() || y >= robot_actor.getY() + h));
            return left || right;
        }

        void update_detect(float t) {
            do_detect();
        }

        float calculateUrgency(ComponentActor b) {
            // Hit height divided by how far the bullet is above the robot's y, with the gap
            // clamped to at least 0.1. With height 100, a gap of 150 gives 0.67 (above the 0.6
            // threshold) and a gap of 200 gives 0.5. A bullet at or below the robot's y gives
            // height / 0.1.
            return robot.getHitHeight() / (float) Math.max(0.1, b.getY() - robot.getActor().getY());
        }

        void notifyDanger(float urgency) {
            if (urgency > 0.6f) {
                makeDefense();
            }
        }

        /**
         * Returns early, without calling setDefenseEnd, when there is no playground or no bullet.
         * Otherwise each dangerous bullet is scored and may start a defense; if none is dangerous,
         * the defense is ended.
         */
        void do_detect() {
            PlaygroundRobot pg = robot.getPg();
            if (pg != null) {
                if (pg.bulletsP.size == 0) {
                    return;
                }
                boolean danger = false;
                for (ComponentActor bullet : pg.bulletsP) {
                    if (isDanger(bullet.getX(), bullet.getY())) {
                        danger = true;
                        notifyDanger(calculateUrgency(bullet));
                    }
                }
                if (!danger) {
                    setDefenseEnd();
                }
            }
        }
    }
    
    
    
    /**
     * Pairs a behavior with the animation it plays. behave delegates, and cancel is forwarded only
     * when the inner behavior is Cancelable.
     */
    static class Act implements BehaviorComponent, Cancelable{
        Animation animation;
        BehaviorComponent component;

        Act(BehaviorComponent component, Animation animation) {
            super();
            this.component = component;
            this.animation = animation;
        }

        @Override
        public ReturnCode behave(float delta) {
            return component.behave(delta);
        }

        @Override
        public void cancel() {
            if (component instanceof Cancelable) {
                ((Cancelable) component).cancel();
            }
        }
    }
    
    /**
     * distSeg, if present, must be four comma-separated numbers that replace the prob_seg band
     * edges, e.g. "80,160,350,420". determineStep tests them in order, so they belong in ascending
     * order. Any other count throws IllegalArgumentException, and a non-number makes Float.valueOf
     * throw NumberFormatException.
     */
    RobotAI init(RobotBehavior robot) {
        this.robot = robot;
        this.spineData = robot.getSpineData();
        this.dataSource = robot.dataSource;
        this.skeletonComponent = CharacterBehavior.getSkeletonComponent(robot.getActor());

        String prob_s = dataSource.getString("distSeg", null);
        if (prob_s != null) {
            String[] split = prob_s.split(",");
            if (split == null || split.length != 4) {
                throw new IllegalArgumentException("distSeg needs 4 ints in string map");
            }
            for (int i = 0; i < split.length; i++) {
                prob_seg[i] = Float.valueOf(split[i]);
            }
        }

        return init2();
    }

    /**
     * Sets the bullet sensor's offsets and detection period; detectPeriod is milliseconds, so the
     * default 100 becomes 0.1 s. dx and dy end as the fixed 60 and 90 assigned last.
     */
    RobotAI init2() {
        robot.getCharacterData();
        dataSource.getInt("scale", 100);

        //@formatter:off
        bulletSensor.dx = robot.getHitX() - 80;
        bulletSensor.dy = robot.getHitHeight() + 60;
        bulletSensor.detect_period = dataSource.getInt("detectPeriod", 100) / 1000f;
        //@formatter:on
        bulletSensor.dx = 60;
        bulletSensor.dy = 90;

        return this;
    }

    /**
     * Entry point for hits. t must be milliseconds from System.currentTimeMillis, because
     * HurtCount compares ages against that clock.
     */
    public void addHurtItem(long t, int data) {
        if (hc != null) {
            hc.addHurt(t, data);
        }
    }

    float moveSpeed() {
        return robot.moveSpeed();
    }

    float rushSpeed() {
        return robot.rushSpeed();
    }

    BehaviorComponent wrapMove() {
        return wrapMove("move");
    }

    /**
     * Builds a sequence that first switches track 0 to the looping animation and resets the slots.
     * It then moves left at moveSpeed for moveTime ms, or uses a RandomTimer when moveTime2 is
     * larger. Act wraps it so cancel reaches the sequence.
     */
    BehaviorComponent wrapMove(String animation_name) {
        Actor root_actor = robot.getActor();
        final Animation animation_move = skeletonComponent.getSkeleton().getData().findAnimation(spineData.s(animation_name));
        float time_expect = dataSource.getInt("moveTime", 2000) / 1000f;
        float time_max = dataSource.getInt("moveTime2", -1) / 1000f;
        BehaviorComponent component = makeTimer(new MoveBehavior(root_actor).setVelocity(-moveSpeed(), 0), time_expect, time_max);
        //@formatter:off
        BehaviorComponent seq = new SequenceRepeat(new BehaviorComponent() {
                @Override
                public ReturnCode behave(float delta) {
                    skeletonComponent.getAnimationState().setAnimation(0, animation_move, true);
                    skeletonComponent.getSkeleton().setSlotsToSetupPose();
                    return ReturnCode.Success;
                }
            },
            component
        );
        //@formatter:on
        return new Act(seq, animation_move);
    }

    /**
     * Same structure as wrapMove, using the rush animation and rushSpeed. makeAI uses it as the
     * RUSH worker and as the far-band behavior.
     */
    BehaviorComponent wrapRush() {
        RobotBehavior root_behavior = robot;
        final Animation animation = skeletonComponent.getSkeleton().getData().findAnimation(spineData.s("rush"));
        float time_expect = dataSource.getInt("rushTime", 2000) / 1000f;
        float time_max = dataSource.getInt("rushTime2", -1) / 1000f;
        BehaviorComponent component = makeTimer(new MoveBehavior(root_behavior.getActor()).setVelocity(-rushSpeed(), 0), time_expect, time_max);
        //@formatter:off
        BehaviorComponent seq = new SequenceRepeat(new BehaviorComponent() {
                @Override
                public ReturnCode behave(float delta) {
                    skeletonComponent.getAnimationState().setAnimation(0, animation, true);
                    skeletonComponent.getSkeleton().setSlotsToSetupPose();
                    return ReturnCode.Success;
                }
            },
            component
        );
        //@formatter:on
        return new Act(seq, animation);
    }

    /**
     * Differs from wrapRush only in wrapping the timed mover in Repeat with a count of -1.
     */
    BehaviorComponent wrapRush2() {
        RobotBehavior root_behavior = robot;
        final Animation animation = skeletonComponent.getSkeleton().getData().findAnimation(spineData.s("rush"));
        float time_expect = dataSource.getInt("rushTime", 2000) / 1000f;
        float time_max = dataSource.getInt("rushTime2", -1) / 1000f;
        BehaviorComponent component = makeTimer(new MoveBehavior(root_behavior.getActor()).setVelocity(-rushSpeed(), 0), time_expect, time_max);
        //@formatter:off
        BehaviorComponent seq = new SequenceRepeat(new BehaviorComponent() {
                @Override
                public ReturnCode behave(float delta) {
                    skeletonComponent.getAnimationState().setAnimation(0, animation, true);
                    skeletonComponent.getSkeleton().setSlotsToSetupPose();
                    return ReturnCode.Success;
                }
            },
            new Repeat(component, -1)
        );
        //@formatter:on
        return new Act(seq, animation);
    }
    
    /**
     * Queues looping idle after whatever is on track 0 instead of replacing it, and returns
     * Success at once.
     */
    BehaviorComponent idle() {
        final String name_idle = spineData.s("idle");
        //@formatter:off
        return new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                skeletonComponent.getAnimationState().addAnimation(0, name_idle, true, 0);
                skeletonComponent.getSkeleton().setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };
        //@formatter:on
    }

    /**
     * Picks a fixed Timer unless t2 exceeds t1. The usual -1 ms default becomes -0.001 s and so
     * selects the fixed form.
     */
    static BehaviorComponent makeTimer(BehaviorComponent bc, float t1, float t2) {
        if (t2 <= t1) {
            return new Timer(bc, t1);
        } else {
            return new RandomTimer(bc, t1, t2);
        }
    }

    /**
     * Same rule as makeTimer, choosing between a fixed NoopTime and a RandomDelay.
     */
    static BehaviorComponent wrapDelay(float t1, float t2) {
        if (t2 <= t1) {
            return new NoopTime(t1);
        } else {
            return new RandomDelay(t1, t2);
        }
    }

    /**
     * Sets the looping animation, then waits for its duration plus the configured delay. Example:
     * a duration of 1.2 s with delays of 1 ms and -1 ms gives bounds of 1.201 and 1.199, so a
     * fixed NoopTime(1.201) is used.
     */
    BehaviorComponent makeAction(String animation_name, float dt1, float dt2) {
        final Animation animation_idle = skeletonComponent.getSkeleton().getData().findAnimation(spineData.s(animation_name));
        BehaviorComponent update = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                skeletonComponent.getAnimationState().setAnimation(0, animation_idle, true);
                skeletonComponent.getSkeleton().setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };
        float duration = animation_idle.getDuration();
        BehaviorComponent delay = wrapDelay(dt1 + duration, dt2 + duration);
        return new SequenceRepeat(update, delay);
    }
    
    /**
     * Like makeAction, but the delay runs under ParallelSelector1 alongside a left-moving
     * package-level MoveBehavior (not the inner class), so the robot walks while the animation
     * plays.
     */
    BehaviorComponent makeMove(String animation_name, float dt1, float dt2) {
        final Animation animation_idle = skeletonComponent.getSkeleton().getData().findAnimation(spineData.s(animation_name));
        BehaviorComponent update = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                skeletonComponent.getAnimationState().setAnimation(0, animation_idle, true);
                skeletonComponent.getSkeleton().setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };
        float duration = animation_idle.getDuration();
        BehaviorComponent delay = wrapDelay(dt1 + duration, dt2 + duration);
        com.misalix.stickboy.newworld.MoveBehavior mb = new com.misalix.stickboy.newworld.MoveBehavior(robot.getActor())
                .setVelocity(-moveSpeed(), 0);
        ParallelSelector1 par = new ParallelSelector1(delay, mb);
        return new SequenceRepeat(update, par);
    }
    
    /**
     * Plays the animation once and queues looping idle behind it, so the skeleton returns to idle
     * by itself. The wait covers one play plus the configured delay.
     */
    BehaviorComponent makeAction2(String animation_name, float dt1, float dt2) {
        final Animation animation_once = skeletonComponent.getSkeleton().getData().findAnimation(spineData.s(animation_name));
        BehaviorComponent update = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                skeletonComponent.getAnimationState().setAnimation(0, animation_once, false);
                skeletonComponent.getAnimationState().addAnimation(0, spineData.s("idle"), true, 0);
                skeletonComponent.getSkeleton().setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };
        float duration = animation_once.getDuration();
        BehaviorComponent delay = wrapDelay(dt1 + duration, dt2 + duration);
        return new SequenceRepeat(update, delay);
    }

    /**
     * Used as the IDLE worker. It returns Success on its first call, so behave pops it after one
     * tick.
     */
    BehaviorComponent makeIdle() {
        return new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                skeletonComponent.getAnimationState().setAnimation(0, spineData.s("idle"), true);
                return ReturnCode.Success;
            }
        };
    }

    BehaviorComponent makeIdleDefense(float dt1, float dt2) {
        // With the 1 and 1.5 that makeAI passes, dt1 < dt2 selects RandomDelay.
        BehaviorComponent delay = dt1 < dt2 ? new RandomDelay(dt1, dt2) : new NoopTime(dt1);
        return new SequenceRepeat(new BehaviorComponent() {
                @Override
                public ReturnCode behave(float delta) {
                    skeletonComponent.getAnimationState().setAnimation(0, spineData.s("idleDefense"), true);
                    return ReturnCode.Success;
                }
            },
            delay);
    }

    /**
     * Only positive values override the defaults for defenseT, defenseMinCount and
     * defenseSwitchDelay. defenseProb is always assigned and defaults to 0. When defenseEnabled is
     * 0, dp and hc stay null, which switches off try_switch_behavior and addHurtItem.
     */
    void initDefenseParameters() {
        if (dataSource.getInt("defenseEnabled", 1) != 0) {
            hc = new HurtCount();
            dp = new DefenseParameter();

            int t_defense = dataSource.getInt("defenseT", -1);
            if (t_defense > 0) {
                dp.defense_time_interval = t_defense;
            }

            t_defense = dataSource.getInt("defenseMinCount", -1);
            if (t_defense > 0) {
                dp.defense_count = t_defense;
            }

            dp.defense_prob = dataSource.getInt("defenseProb", 0);

            t_defense = dataSource.getInt("defenseSwitchDelay", -1);
            if (t_defense > 0) {
                dp.switch_delay = t_defense / 1000f;
            }
        }
    }

    /**
     * Order matters: workers must be filled before MidAction and AttackAction are constructed,
     * because their constructors read workers. Each worker is one instance reused by every
     * selector and by takeDefense.
     */
    BehaviorComponent makeAI() {
        initDefenseParameters();

        //@formatter:off
        workers.put(FIRE, makeAction2("fire", dataSource.getInt("fireDelay", 1) / 1000f, dataSource.getInt("fireDelay2", -1) / 1000f));
        BehaviorComponent move = wrapRush();
        workers.put(RUSH, move);

        BehaviorComponent idle_worker = makeIdle();
        workers.put(IDLE, idle_worker);
        workers.put(MOVE, makeMove("move", dataSource.getInt("moveDelay", 1)/1000f, dataSource.getInt("moveDelay2", -1) / 1000f));
        workers.put(IDLE_DEFENSE, makeIdleDefense(1, 1.5f));
        workers.put(MOVE_FIX, makeMove("moveFix", dataSource.getInt("moveFixDelay", 1)/1000f, dataSource.getInt("moveFixDelay2", -1) / 1000f));
        workers.put(MOVE_SHAKE, makeMove("moveShake", dataSource.getInt("moveShakeDelay", 1)/1000f, dataSource.getInt("moveShakeDelay2", -1) / 1000f));

        workers.put(START_DEFENSE, new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                skeletonComponent.getAnimationState().setAnimation(0, spineData.s("defenseStart"), false);
                skeletonComponent.getSkeleton().setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        });
        workers.put(END_DEFENSE, new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                skeletonComponent.getAnimationState().addAnimation(0, spineData.s("defenseEnd"), false, 0);
                skeletonComponent.getAnimationState().addAnimation(0, spineData.s("idle"), true, 0);
                return ReturnCode.Success;
            }
        });
        
        // The DRAWBACK_DEFENSE sequence raises the defense and holds for 1.5–2.5 s. It then queues
        // the lowering and idle animations and waits 0.77 s before finishing.
        BehaviorComponent defense_start = new BehaviorComponent(){
            @Override
            public ReturnCode behave(float delta) {
                skeletonComponent.getAnimationState().setAnimation(0, spineData.s("defenseStart"), false);
                skeletonComponent.getSkeleton().setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };
        BehaviorComponent wait_point = new RandomDelay(1.5f, 2.5f);
        BehaviorComponent defense_end = new BehaviorComponent(){
            @Override
            public ReturnCode behave(float delta) {
                skeletonComponent.getAnimationState().addAnimation(0, spineData.s("defenseEnd"), false, 0);
                skeletonComponent.getAnimationState().addAnimation(0, spineData.s("idle"), true, 0);
                return ReturnCode.Success;
            }
        };
        BehaviorComponent defense_idle = new NoopTime(0.77f);
        workers.put(DRAWBACK_DEFENSE, new SequenceRepeat(
                    defense_start,
                    wait_point,
                    defense_end,
                    defense_idle));

        far = workers.get(RUSH);

        mid = new MidAction();
        //@formatter:on

        near = new AttackAction();

        //@formatter:off
        skeletonComponent.getAnimationState().addListener(new AnimationState.AnimationStateAdapter() {
                @Override
                public void complete(int trackIndex, int loopCount) {
                    // When the defenseEnd animation completes on a track, the stack is emptied so
                    // the next behave call picks a fresh distance band.
                    AnimationState.TrackEntry e = skeletonComponent.getAnimationState().getCurrent(trackIndex);
                    if (e != null && e.getAnimation() != null &&
                            e.getAnimation().getName().equals(spineData.s("defenseEnd"))) {
                        bcs.clear();
                    }
                }
            });
        //@formatter:on
        return this;
    }

    ReturnCode robot_die() {
        // die counts calls so on_die_start runs only on the first one; every call reports Failure.
        if (die++ == 0) {
            robot.on_die_start();
        }
        return ReturnCode.Failure;
    }

    /**
     * Cancels a Cancelable before reuse and returns the same instance, so the call can be nested
     * in bcs.add.
     */
    static BehaviorComponent tryReset(BehaviorComponent bc) {
        if (bc instanceof Cancelable) {
            ((Cancelable) bc).cancel();
        }
        return bc;
    }

    /**
     * Bands use prob_seg (default 100, 200, 400, 450) on robot x minus player x. Below 100 is
     * NEAR, 200–400 is MID, and 450 or more is FAR. Between 100 and 200 the chance of MID rises
     * linearly (0.5 at 150), else NEAR; between 400 and 450 the chance of FAR rises the same way
     * (0.5 at 425), else MID. A negative distance gives NEAR.
     */
    int determineStep() {
        float dis = this.robot.getActor().getX() - player.getActor().getX();
        if (dis < prob_seg[0]) {
            return NEAR;
        } else if (dis < prob_seg[1]) {
            if (MathUtils.randomBoolean((dis - prob_seg[0]) / (prob_seg[1] - prob_seg[0]))) {
                return MID;
            } else {
                return NEAR;
            }
        } else if (dis < prob_seg[2]) {
            return MID;
        } else if (dis < prob_seg[3]) {
            if (MathUtils.randomBoolean((dis - prob_seg[2]) / (prob_seg[3] - prob_seg[2]))) {
                return FAR;
            } else {
                return MID;
            }
        } else {
            return FAR;
        }
    }

    /**
     * Pushes the chosen band's behavior after cancelling it, so it restarts its own selection; an
     * unknown mode pushes nothing.
     */
    void switchStep(int mode) {
        switch (mode) {
            case NEAR:
                bcs.add(tryReset(near));
                break;
            case MID:
                bcs.add(tryReset(mid));
                break;
            case FAR:
                bcs.add(tryReset(far));
                break;
            default:
                break;
        }
    }

    /**
     * True when a draw from 0 to 100 inclusive exceeds defense_prob. With 50, the draws 51–100
     * pass (50 of 101); with the configured default of 0, only a draw of 0 fails.
     */
    boolean isLuckEnoughToDefense() {
        return dp.defense_prob < MathUtils.random(0, 100);
    }

    /**
     * Counts switch_delay down while a defense is pending. When it expires, it rolls
     * isLuckEnoughToDefense and clears pendingDefense either way. Returning true skips choosing a
     * new band this tick, even if nothing was pushed.
     */
    boolean try_switch_behavior(float delta) {
        if (dp == null) {
            return false;
        }
        if (pendingDefense > 0) {
            switch_delay -= delta;
            if (switch_delay > 0) {
                return false;
            }
            if (isLuckEnoughToDefense()) {
                takeDefense(pendingDefense);
            }
            pendingDefense = 0;
            return true;
        }
        return false;
    }

    /**
     * The idle check comes before the hit data. Data other than NEAR or MID pushes nothing unless
     * the last behavior was IDLE. The pushed worker lands on top, so it runs before the
     * interrupted behavior resumes.
     */
    void takeDefense(int long_or_short) {
        if (last_behavior == workers.get(IDLE)) {
            bcs.add(workers.get(idle_up[MathUtils.random(0, idle_up.length - 1)]));
        } else if (long_or_short == NEAR) {
            bcs.add(workers.get(move_front[MathUtils.random(0, move_front.length - 1)]));
        } else if (long_or_short == MID) {
            bcs.add(workers.get(move_up[MathUtils.random(0, move_up.length - 1)]));
        }
    }

    @Override
    public ReturnCode behave(float delta) {
        // Robot death is checked first and leaves the stack untouched.
        if (!robot.health.isAlive()) {
            return robot_die();
        }

        // When the player is dead, IDLE is pushed and run once, and not pushed again while it
        // stays on top; Success is returned every tick.
        if (!player.health.isAlive()) {
            BehaviorComponent behavior = workers.get(IDLE);
            if (bcs.size == 0 || bcs.peek() != behavior) {
                bcs.add(behavior);
                bcs.peek().behave(delta);
                skeletonComponent.getSkeleton().setSlotsToSetupPose();
            }
            return ReturnCode.Success;
        }

        // @formatter:off
        if (!try_switch_behavior(delta)) {
            // A new band is chosen only when no defense reaction fired this tick and the stack is
            // empty.
            if (bcs.size == 0) {
                this.switchStep(determineStep());
            }
        }
        // @formatter:on

        ReturnCode ret = ReturnCode.Failure;
        // With an empty stack the result is Failure.
        if (bcs.size > 0) {
            // Records the behavior run this tick; takeDefense compares it against the IDLE worker.
            last_behavior = bcs.peek();
            ret = bcs.peek().behave(delta);
            // A finished top is popped, and the behavior underneath is reset before it resumes on
            // the next tick.
            if (ret != ReturnCode.Running) {
                bcs.pop();
                if (bcs.size > 0) {
                    tryReset(bcs.peek());
                }
            }
        }
        return ret;
    }
    
    /**
     * Replaces the whole stack with START_DEFENSE unless it is already on top, so several danger
     * reports in one pass push it only once.
     */
    void makeDefense() {
        BehaviorComponent bc = workers.get(START_DEFENSE);
        if (bcs.size <= 0) {
            bcs.add(bc);
        } else if (bcs.peek() != bc) {
            bcs.clear();
            bcs.add(bc);
        }
    }

    /**
     * Swaps to END_DEFENSE only while START_DEFENSE is still on top; otherwise the current
     * behavior is left alone.
     */
    void setDefenseEnd() {
        if (bcs.size > 0 && bcs.peek() == workers.get(START_DEFENSE)) {
            bcs.clear();
            bcs.add(workers.get(END_DEFENSE));
        }
    }
}
