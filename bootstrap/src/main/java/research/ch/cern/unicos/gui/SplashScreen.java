package research.ch.cern.unicos.gui;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * The splash screen shown while the program starts: a text and a progress bar. It closes when
 * the progress reaches 100.
 */
public class SplashScreen extends JWindow implements Runnable {

    private static final long serialVersionUID = 1L;

    private static SplashScreen splashScreen;

    private final JLabel textLabel = new JLabel("", SwingConstants.CENTER);

    private final JProgressBar progressBar = new JProgressBar(0, 100);

    private SplashScreen() {
        JPanel content = new JPanel(new BorderLayout(10, 10));
        content.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                BorderFactory.createEmptyBorder(30, 30, 20, 30)));
        content.add(textLabel, BorderLayout.CENTER);
        progressBar.setStringPainted(true);
        content.add(progressBar, BorderLayout.SOUTH);
        setContentPane(content);
    }

    /**
     * @return the splash screen, created on the first call after the previous one closed
     */
    public static synchronized SplashScreen getSplashScreen() {
        if (splashScreen == null) {
            splashScreen = new SplashScreen();
        }
        return splashScreen;
    }

    public void setText(String text) {
        textLabel.setText(text);
    }

    /**
     * Lays the window out in the middle of the screen.
     */
    @Override
    public void run() {
        pack();
        setSize(Math.max(getWidth(), 450), getHeight());
        setLocationRelativeTo(null);
    }

    /**
     * Moves the progress bar; at 100 the splash screen closes.
     */
    public static synchronized void setProgress(int progress) {
        SplashScreen splash = getSplashScreen();
        splash.progressBar.setValue(progress);
        splash.progressBar.paintImmediately(0, 0, splash.progressBar.getWidth(), splash.progressBar.getHeight());
        if (progress >= 100) {
            splash.dispose();
            splashScreen = null;
        }
    }
}
