/*
 * Shows a modal Swing progress window with a message label, a progress bar and an optional Cancel
 * button, and acts as the progress handler for a long method call. callingMethodInProgress only
 * stores the latest percent and message in fields. A 20 ms Swing timer copies those fields onto
 * the bar and label, so the screen is updated on the Swing event thread rather than the caller's.
 * progressStart shows the dialog, and progressFinish stops the timer and disposes it. Pressing
 * Cancel sets a flag that later progress callbacks report back as false.
 */
package com.sysazo.config.jgate.proxy.progress;

import com.sysazo.config.jgate.exceptions.GateCommException;
import com.sysazo.config.jgate.proxy.handlers.SyncMethodHandler;
import com.sysazo.config.jgate.proxy.handlers.SyncProgressMethodHandler;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

public class ProgressDialog extends JDialog implements SyncProgressMethodHandler {
    /**
     * Latest progress, written by callingMethodInProgress and read by the timer; a negative
     * percent means indeterminate.
     */
    private int percent = 0;
    private String text = "";
    private javax.swing.Timer timer;
    /**
     * Set by Cancel and never cleared, so every progress call after that returns false.
     */
    private boolean canceled;

    /**
     * Because the dialog is modal, setVisible(true) blocks the caller until progressFinish or a
     * window close disposes it. The timer is restarted first so the bar keeps refreshing
     * meanwhile.
     */
    @Override
    public void progressStart() {
        runTimer();
        setVisible(true);
    }

    public ProgressDialog(Frame owner) {
        // The true flag makes the dialog modal.
        super(owner, true);
        // Centering uses the dialog's current size, and initComponents has not yet set it to 600
        // by 140 at this point.
        centerParent();
        initComponents("Long method calling", false);

        // Starts the 20 ms refresh as soon as the dialog is built; progressStart later replaces
        // this timer with a new one.
        runTimer();
    }

    public ProgressDialog(String title, Frame owner) {
        super(owner, true);
        centerParent();
        initComponents(title, false);
        runTimer();
    }

    public ProgressDialog(String title, Frame owner, boolean withoutCancel) {
        super(owner, true);
        centerParent();
        initComponents(title, withoutCancel);
        runTimer();
    }

    @Override
    public void progressFinish() {
        timer.stop();
        dispose();
    }

    @Override
    public boolean callingMethodInProgress(SyncMethodHandler.ProgressType progressType, int percentDone, String message) throws GateCommException {
        String progressTypeAsString = "";
        // Only PROCESSING_METHOD gets a prefix and the other two types leave it empty. So
        // PROCESSING_METHOD with "step 2" shows "Procesing method: step 2", while SENDING_PARAMS
        // with "step 2" shows just "step 2".
        switch (progressType) {
            case PROCESSING_METHOD:
                progressTypeAsString = "Procesing method: ";
                break;
            case SENDING_PARAMS:
            case RECEIVING_RESPONSE:
        }

        percent = percentDone;
        text = progressTypeAsString + message;
        // False tells the caller that the user pressed Cancel.
        return !canceled;
    }

    private javax.swing.JButton buttonCancel;
    private javax.swing.JLabel labelText;
    private javax.swing.JProgressBar progressBar;

    /**
     * Stopping any existing timer first keeps a single refresh timer running, since this runs from
     * every constructor and again from progressStart.
     */
    private void runTimer() {
        if (timer != null)
            timer.stop();
        timer = new javax.swing.Timer(20, new ActionListener() {
            @Override
                public void actionPerformed(ActionEvent evt) {
                    // A negative percent such as -1 switches the bar to indeterminate with value 0
                    // and no text; a value such as 45 shows 45 and the string "45%".
                    progressBar.setIndeterminate(percent < 0);
                    if (percent < 0) {
                        progressBar.setValue(0);
                        progressBar.setString("");
                    } else {
                        progressBar.setValue(percent);
                        progressBar.setString(percent + "%");
                    }

                    // An empty message is stored as a single space, the same text the label starts
                    // with.
                    if (text.equals(""))
                        text = " ";
                    labelText.setText(text);
                }
            });
        timer.start();
    }

    private void initComponents(String title, boolean withoutCancel) {
        this.labelText = new javax.swing.JLabel();
        this.progressBar = new javax.swing.JProgressBar();
        this.buttonCancel = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(title);
        setResizable(false);

        this.labelText.setText(" ");
        this.labelText.setBounds(10, 10, 570, 20);

        this.progressBar.setBackground(new Color(255, 255, 255));
        this.progressBar.setForeground(new Color(255, 153, 51));
        this.progressBar.setStringPainted(true);
        this.progressBar.setBounds(10, 40, 570, 20);

        // With withoutCancel the button is still added below, but it gets no text, listener or
        // bounds, so under the null layout it keeps a zero size.
        if (!withoutCancel) {
            this.buttonCancel.setText("Cancel");
            this.buttonCancel.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    ProgressDialog.this.cancel();
                }
            });
            this.buttonCancel.setBounds(250, 70, 100, 20);
        }
        add(this.labelText);
        add(this.progressBar);
        add(this.buttonCancel);

        // With a null layout each child is placed only by its setBounds call. The 600 width fits
        // the 570-wide label and bar at x 10 and centres the 100-wide button at x 250.
        setLayout(null);
        setSize(new Dimension(600, 140));
    }

    private void cancel() {
        this.canceled = true;
    }

    /**
     * Centres the dialog over its parent on screen. For a parent 800 wide at x 100 and a dialog
     * 600 wide, x = (800 - 600) / 2 + 100 = 200. A parent no wider than the dialog aligns their
     * left edges instead, and height follows the same rule.
     */
    public void centerParent() {
        try {
            Container myParent = this.getParent();

            Point topLeft = myParent.getLocationOnScreen();
            Dimension parentSize = myParent.getSize();
            Dimension mySize = this.getSize();

            int x;
            if (parentSize.width > mySize.width)
                x = ((parentSize.width - mySize.width)/2) + topLeft.x;
            else
                x = topLeft.x;

            int y;
            if (parentSize.height > mySize.height)
                y = ((parentSize.height - mySize.height)/2) + topLeft.y;
            else
                y = topLeft.y;

            this.setLocation(x, y);
            this.requestFocus();
        } catch (Exception e) {
            Dimension SCREEN_SIZE = Toolkit.getDefaultToolkit().getScreenSize();
            this.setLocation(SCREEN_SIZE.width/2 - getWidth()/2, SCREEN_SIZE.height/2 - getHeight()/2);
            this.requestFocus();
        }
    }


}
