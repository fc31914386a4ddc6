/*
 * Runs posted Runnables one at a time, in posting order, on one background thread that is shared
 * through get. The thread checks its queue about once a millisecond. post, clearAllMessage and
 * clearOneMessage change the queue while run takes from it, so a task that has already been taken
 * can't be cancelled.
 */
package com.ralvanix.dpwork.util;

import java.util.concurrent.LinkedBlockingQueue;

public class QuitThread extends Thread{
    private static QuitThread quitThread;
    public static QuitThread get(){
        if (quitThread==null){
            quitThread=new QuitThread();
            quitThread.start();
        }
        if(!quitThread.isAlive()){
            // a thread that has ended cannot be started again, so replace it and keep its pending tasks
            QuitThread oldThread = quitThread;
            quitThread=new QuitThread();
            quitThread.queue.addAll(oldThread.queue);
            quitThread.start();
        }
        return quitThread;
    }
    public  QuitThread(){
        super();
    }
    private LinkedBlockingQueue<Runnable> queue=new LinkedBlockingQueue<>();
    @Override
    public void run() {
        super.run();
        // The loop has no exit. A task that throws ends the thread, and the next get replaces it.
        while (true){
            try {
               sleep(1);
            }catch (InterruptedException e){
                e.printStackTrace();
            }
            if(!queue.isEmpty()){
                Runnable runnable;
                // Polling under the same lock as post and the clear methods keeps a take from
                // interleaving with them.
                synchronized (this){
                    runnable=queue.poll();
                }
                if (runnable != null){
                    runnable.run();
                }
            }
        }
    }

    public synchronized void post(Runnable runnable){
        queue.add(runnable);
    }

    public synchronized void clearAllMessage(){
        queue.clear();
    }

    public synchronized void clearOneMessage(Runnable runnable){
        // Matches by reference, not equals. If the same instance was posted several times, each
        // match removes one copy.
        for (Runnable queued : queue){
            if (runnable == queued){
                queue.remove(runnable);
            }
        }
    }
}
