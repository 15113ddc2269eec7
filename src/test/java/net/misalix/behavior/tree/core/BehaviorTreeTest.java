/*
 * Unit tests that drive each composite, decorator and wait of the behavior tree with scripted
 * children, checking the code each tick returns, how often each child is ticked and when it is
 * canceled. Every test builds fresh trees from Node, which replays a fixed list of return codes.
 * Each test then calls behave with a time step and asserts on results and counters. Tests share no
 * state, and the random cases run twenty times so that more than one random draw is exercised.
 */
package net.misalix.behavior.tree.core;

import static net.misalix.behavior.tree.core.ReturnCode.Failure;
import static net.misalix.behavior.tree.core.ReturnCode.Running;
import static net.misalix.behavior.tree.core.ReturnCode.Success;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.misalix.behavior.tree.core.composites.MonitorSelector;
import net.misalix.behavior.tree.core.composites.ParallelSelector1;
import net.misalix.behavior.tree.core.composites.ParallelSequence;
import net.misalix.behavior.tree.core.composites.RandomSelector;
import net.misalix.behavior.tree.core.composites.Sequence0;
import net.misalix.behavior.tree.core.composites.SequenceRepeat;
import net.misalix.behavior.tree.core.decorators.RandomTimer;
import net.misalix.behavior.tree.core.decorators.Repeat;
import net.misalix.behavior.tree.core.decorators.Timer;

import org.junit.Test;

public class BehaviorTreeTest {

    /** Returns the given codes in turn (the last one forever); counts ticks and cancels. */
    static class Node implements BehaviorComponent, Cancelable {
        final ReturnCode[] codes;
        int ticks, cancels;

        Node(ReturnCode... codes) {
            this.codes = codes;
        }

        public ReturnCode behave(float dt) {
            // ticks is read before it is incremented, so the first tick returns codes[0]; the
            // index then stays clamped at the last entry, so (Running, Success) gives Running,
            // Success, Success, and so on.
            return codes[Math.min(ticks++, codes.length - 1)];
        }

        public void cancel() {
            cancels++;
        }
    }

    @Test
    public void sequenceRepeatGoesOnInOneTickStopsAtRunningAndStartsOverAfterTheLast() {
        Node a = new Node(Success), b = new Node(Running, Success, Failure);
        SequenceRepeat seq = new SequenceRepeat(a, b);
        // Tick 1: a succeeds and b runs within the same tick, so the sequence already reports
        // Running.
        assertEquals(Running, seq.behave(1));
        assertEquals(Success, seq.behave(1));
        assertEquals(1, a.ticks); // b was resumed, a not run again
        // After the full success the sequence starts over: a's clamped code gives Success, then
        // b's third code is Failure.
        assertEquals(Failure, seq.behave(1));
        assertEquals(2, a.ticks);
        assertEquals(Failure, seq.behave(1)); // after a failure it starts again at a
        assertEquals(3, a.ticks);
        // cancel is expected to reach each child once, although neither child returned Running on
        // the last tick.
        seq.cancel();
        assertEquals(1, a.cancels);
        assertEquals(1, b.cancels);
    }

    @Test
    public void sequence0RunsOnceUntilCanceled() {
        Node a = new Node(Running, Success);
        Sequence0 seq = new Sequence0(a, new Node(Success));
        assertEquals(Running, seq.behave(1));
        assertEquals(Success, seq.behave(1));
        // Once finished, Sequence0 keeps returning Success without ticking a, which is why a.ticks
        // stays 2; only cancel makes it run a again.
        assertEquals(Success, seq.behave(1));
        assertEquals(2, a.ticks);
        seq.cancel();
        seq.behave(1);
        assertEquals(3, a.ticks);
    }

    @Test
    public void monitorSelectorChecksFromTheTopEachTickAndCancelsTheChildItInterrupts() {
        Node guard = new Node(Failure, Failure, Running, Success);
        Node work = new Node(Running);
        MonitorSelector sel = new MonitorSelector(guard, work);
        assertEquals(Running, sel.behave(1));
        assertEquals(Running, sel.behave(1));
        assertEquals(0, work.cancels);
        // Tick 3: the guard now runs ahead of work, so the work child, which was running, is
        // canceled and not ticked.
        assertEquals(Running, sel.behave(1)); // guard takes over
        assertEquals(1, work.cancels);
        assertEquals(Success, sel.behave(1));
        // The guard's Success ends the selector without a second cancel of work, which was already
        // interrupted.
        assertEquals(1, work.cancels);
        assertEquals(2, work.ticks);
        assertEquals(Failure, new MonitorSelector(new Node(Failure), new Node(Failure)).behave(1));
        sel.cancel();
        assertEquals(1, guard.cancels);
    }

    @Test
    public void parallelSelector1TicksAllButOnlyTheFirstDecides() {
        Node first = new Node(Running, Running, Failure), other = new Node(Success);
        ParallelSelector1 par = new ParallelSelector1(first, other);
        // other succeeds on every tick, yet the result stays Running because only the first child
        // decides.
        assertEquals(Running, par.behave(1));
        assertEquals(Running, par.behave(1));
        assertEquals(0, other.cancels);
        assertEquals(Failure, par.behave(1));
        // other is ticked on all three ticks and canceled once, when first ends with Failure.
        assertEquals(3, other.ticks);
        assertEquals(1, other.cancels);
    }

    @Test
    public void parallelSequenceNeedsAllToSucceedAndFailsOnAny() {
        assertEquals(Running, new ParallelSequence(new Node(Success), new Node(Running)).behave(1));
        assertEquals(Success, new ParallelSequence(new Node(Success), new Node(Success)).behave(1));
        Node ok = new Node(Running);
        // ok is still Running when its sibling fails, and the failure cancels it once.
        assertEquals(Failure, new ParallelSequence(ok, new Node(Failure)).behave(1));
        assertEquals(1, ok.cancels);
    }

    @Test
    public void randomSelectorKeepsItsPickUntilItEnds() {
        for (int i = 0; i < 20; i++) {
            Node a = new Node(Running, Success), b = new Node(Running, Success);
            RandomSelector sel = new RandomSelector(a, b);
            assertEquals(Running, sel.behave(1));
            assertEquals(Success, sel.behave(1));
            // Exactly one child gets both ticks, so the pick made on the first tick is kept while
            // it runs.
            assertTrue(a.ticks == 2 && b.ticks == 0 || a.ticks == 0 && b.ticks == 2);
        }
    }

    @Test
    public void repeatCountsSuccessesOneRunATickAndFailsWithItsChild() {
        Node child = new Node(Success);
        Repeat rep = new Repeat(child, 3);
        // With a count of 3 and a child that always succeeds, ticks 1 and 2 give Running and tick
        // 3 gives Success.
        assertEquals(Running, rep.behave(1));
        assertEquals(Running, rep.behave(1));
        assertEquals(Success, rep.behave(1));
        assertEquals(Running, rep.behave(1)); // counts again from zero
        // A count of -1 never finishes, so 100 successes in a row all report Running.
        Repeat forever = new Repeat(new Node(Success), -1);
        for (int i = 0; i < 100; i++) {
            assertEquals(Running, forever.behave(1));
        }
        assertEquals(Failure, new Repeat(new Node(Failure), 3).behave(1));
        rep.cancel();
        assertEquals(1, child.cancels);
    }

    @Test
    public void timerCutsARunningChildAfterItsTimeAndPassesOnAnEarlyEnd() {
        Node child = new Node(Running);
        Timer timer = new Timer(child, 1f);
        // 0.5 of the 1-second limit has passed, so the running child goes on.
        assertEquals(Running, timer.behave(0.5f));
        assertEquals(0, child.cancels);
        // At 1.0 elapsed the child is ticked once more, then cut off with one cancel, and the
        // timer reports Success.
        assertEquals(Success, timer.behave(0.5f));
        assertEquals(2, child.ticks); // ticked for the whole second
        assertEquals(1, child.cancels);
        assertEquals(Running, timer.behave(0.5f)); // time starts again
        // A child that ends before the time is up passes its own code through.
        assertEquals(Failure, new Timer(new Node(Failure), 1f).behave(0.1f));
    }

    @Test
    public void waitsRunForTheirTimeAndStartOver() {
        NoopTime noop = new NoopTime(1f);
        // 0.6, then 1.2 against a wait of 1: the wait succeeds on the second tick and then starts
        // again from zero.
        assertEquals(Running, noop.behave(0.6f));
        assertEquals(Success, noop.behave(0.6f));
        assertEquals(Running, noop.behave(0.6f));
        noop.cancel();
        assertEquals(Running, noop.behave(0.6f));
        for (int i = 0; i < 20; i++) {
            // 1.99 is below the 2-second minimum, so Running is expected whatever value is drawn.
            assertEquals(Running, new RandomDelay(2f, 3f).behave(1.99f));
            RandomDelay delay = new RandomDelay(2f, 3f);
            delay.behave(1);
            // 1 + 2.01 = 3.01 passes the 3-second maximum, so Success is expected for any draw;
            // the RandomTimer lines use the same bounds on a single tick.
            assertEquals(Success, delay.behave(2.01f));
            assertEquals(Success, new RandomTimer(new Node(Running), 2f, 3f).behave(3.01f));
            assertEquals(Running, new RandomTimer(new Node(Running), 2f, 3f).behave(1.99f));
        }
    }
}
