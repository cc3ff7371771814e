// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Runs goals by priority; a goal cannot start while a goal of higher priority holds one of its flags. */
public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
        goals.sort(Comparator.comparingInt(w -> w.priority));
    }

    public void tick() {
        for (WrappedGoal w : goals) {
            // The game also stops goals whose flags the mob has disabled; this stub has no
            // disabled flags.
            if (w.running && !w.goal.canContinueToUse()) { w.running = false; w.goal.stop(); }
        }
        for (WrappedGoal w : goals) {
            if (w.running || blocked(w) || !w.goal.canUse()) continue;
            for (WrappedGoal other : goals) {
                if (other != w && other.running && other.priority > w.priority && shares(w, other) && other.goal.isInterruptable()) {
                    other.running = false;
                    other.goal.stop();
                }
            }
            w.running = true;
            w.goal.start();
        }
        for (WrappedGoal w : goals) if (w.running) w.goal.tick();
    }

    private boolean blocked(WrappedGoal w) {
        for (WrappedGoal other : goals) {
            if (other != w && other.running && shares(w, other) && (other.priority <= w.priority || !other.goal.isInterruptable())) return true;
        }
        return false;
    }

    private static boolean shares(WrappedGoal a, WrappedGoal b) {
        for (Goal.Flag f : a.goal.getFlags()) if (b.goal.getFlags().contains(f)) return true;
        return false;
    }

    private static final class WrappedGoal {
        final int priority;
        final Goal goal;
        boolean running;

        WrappedGoal(int priority, Goal goal) { this.priority = priority; this.goal = goal; }
    }
}
