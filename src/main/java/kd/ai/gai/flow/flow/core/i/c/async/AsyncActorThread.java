/*
 * Drains a shared actor queue, running each actor until dequeue yields null; workers that share
 * one queue bound concurrency.
 */
package kd.ai.gai.flow.flow.core.i.c.async;

import kd.ai.gai.flow.data.SimpleQueue;

final class AsyncActorThread implements Runnable {

    private final SimpleQueue<AsyncActor> q;

    AsyncActorThread(SimpleQueue<AsyncActor> q) {
        this.q = q;
    }

    @Override
    public void run() {
        AsyncActor a;
        while ((a = this.q.dequeue()) != null) {
            a.run();
        }
    }

}
