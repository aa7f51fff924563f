package kd.ai.gai.flow.flow.core.i.arithmetic;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.ai.gai.flow.flow.core.i.model.NodeImpl;
import kd.ai.gai.flow.flow.core.i.model.TransitionImpl;

/**
 * The graph of the children of one node: the transitions between them never leave the block.
 */
public class Graph {

    private NodeImpl owner;

    public Graph(NodeImpl owner) {
        this.owner = owner;
    }

    /**
     * Child ids breadth first from the start nodes, then the children no start node reaches, each
     * in declaration order.
     */
    public Iterable<String> wfsVisit() {
        Set<NodeImpl> visited = new LinkedHashSet<>();
        ArrayDeque<NodeImpl> queue = new ArrayDeque<>();
        for (NodeImpl c : owner.getChildren()) {
            if (c.isStart() && visited.add(c)) {
                queue.add(c);
            }
        }
        for (NodeImpl c : owner.getChildren()) {
            while (!queue.isEmpty()) {
                for (TransitionImpl t : queue.poll().getOutGoing()) {
                    if (visited.add(t.getTarget())) {
                        queue.add(t.getTarget());
                    }
                }
            }
            if (visited.add(c)) {
                queue.add(c);
            }
        }
        List<String> ids = new ArrayList<>(visited.size());
        for (NodeImpl n : visited) {
            ids.add(n.getId());
        }
        return ids;
    }

    /**
     * Marks as backward every transition that closes a loop, found depth first from the start
     * nodes.
     */
    public void markBackward() {
        Set<NodeImpl> done = new HashSet<>();
        Set<NodeImpl> path = new HashSet<>();
        for (NodeImpl c : owner.getChildren()) {
            if (c.isStart()) {
                markBackward(c, done, path);
            }
        }
        for (NodeImpl c : owner.getChildren()) {
            markBackward(c, done, path);
        }
    }

    private static void markBackward(NodeImpl n, Set<NodeImpl> done, Set<NodeImpl> path) {
        if (!done.add(n)) {
            return;
        }
        path.add(n);
        for (TransitionImpl t : n.getOutGoing()) {
            if (path.contains(t.getTarget())) {
                t.setBackward();
            } else {
                markBackward(t.getTarget(), done, path);
            }
        }
        path.remove(n);
    }

    /**
     * Whether a path of forward transitions leads from one child to another.
     */
    public boolean reaches(NodeImpl from, NodeImpl to) {
        Set<NodeImpl> visited = new HashSet<>();
        ArrayDeque<NodeImpl> stack = new ArrayDeque<>();
        stack.push(from);
        while (!stack.isEmpty()) {
            for (TransitionImpl t : stack.pop().getOutGoing()) {
                if (t.isBackward()) {
                    continue;
                }
                NodeImpl target = t.getTarget();
                if (target == to) {
                    return true;
                }
                if (visited.add(target)) {
                    stack.push(target);
                }
            }
        }
        return false;
    }
}
