/*
 * Base for background jobs with a progress dialog. The constructor creates a ProgressMonitor over
 * 0 to 100, which a subclass resets to lengthOfTask, and start runs the subclass's run on a new
 * thread. owner is also the parent component for any dialogs the subclass shows.
 */
package selbeto.gui;

import java.awt.Component;

import javax.swing.ProgressMonitor;

/**
 * A job that runs on its own thread and shows its progress in a ProgressMonitor. A subclass
 * sets lengthOfTask, counts current up to it in run() and reports both to progMon.
 */
public abstract class EndeavourTask implements Runnable {
    protected Component owner;
    protected ProgressMonitor progMon;
    protected int lengthOfTask = 0;
    protected int current = 0;

    public EndeavourTask(Component owner, String message) {
        this.owner = owner;
        // a note ("") from the start, so that the run can change it
        progMon = new ProgressMonitor(owner, message, "", 0, 100);
    }

    /**
     * Starts run() on a new thread and returns at once.
     */
    public void start() {
        // Every call starts another thread on this same object, and those threads share its
        // fields.
        new Thread(this).start();
    }

    public abstract void run();
}
