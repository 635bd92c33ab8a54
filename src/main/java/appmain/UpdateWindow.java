package appmain;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;

/**
 * The window that shows an update's message and progress, or its error with one button. Its
 * methods may be called from any thread; the screen changes on the Swing thread.
 */
class UpdateWindow extends JFrame
{
   final JTextPane text = new JTextPane();
   final JProgressBar progress = new JProgressBar(0, 100);
   final JPanel bottom = new JPanel(new BorderLayout());
   /**
    * When null, closing the window does nothing.
    */
   Runnable closeHandler;

   /**
    * The progress is indeterminate until the first percent when waiting is set.
    */
   UpdateWindow(String message, boolean waiting)
   {
      progress.setIndeterminate(waiting);
      UrlUtil.setHtml(text, message);
      JPanel content = new JPanel(new BorderLayout(0, 10));
      content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
      content.add(text, BorderLayout.CENTER);
      bottom.add(progress, BorderLayout.CENTER);
      content.add(bottom, BorderLayout.SOUTH);
      setContentPane(content);
      setResizable(false);
      // Closing only runs the handler, so the handler decides whether the window goes.
      setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      addWindowListener(new WindowAdapter()
      {
         @Override
         public void windowClosing(WindowEvent e)
         {
            if (closeHandler != null)
            {
               closeHandler.run();
            }
         }
      });
   }

   /**
    * Run when the user closes the window.
    */
   void setCloseHandler(Runnable handler)
   {
      closeHandler = handler;
   }

   void setMessage(final String message)
   {
      EventQueue.invokeLater(new Runnable()
      {
         public void run()
         {
            UrlUtil.setHtml(text, message);
         }
      });
   }

   void setProgress(final int percent)
   {
      EventQueue.invokeLater(new Runnable()
      {
         public void run()
         {
            // The first percent ends the indeterminate display.
            progress.setIndeterminate(false);
            progress.setValue(percent);
         }
      });
   }

   /**
    * Shows the message with a button in place of the progress; the button closes the window as
    * the user would.
    */
   void showError(final String message, final String buttonText)
   {
      EventQueue.invokeLater(new Runnable()
      {
         public void run()
         {
            UrlUtil.setHtml(text, message);
            JButton button = new JButton(buttonText);
            button.addActionListener(new RunnableAction(new Runnable()
            {
               public void run()
               {
                  // Takes the same path as the user's close, so the close handler decides.
                  dispatchEvent(new WindowEvent(UpdateWindow.this, WindowEvent.WINDOW_CLOSING));
               }
            }));
            // Removes the progress bar; progress set after this changes no visible bar.
            bottom.removeAll();
            bottom.add(button, BorderLayout.EAST);
            // Needed after changing the children of a shown container, or the button may not
            // appear.
            bottom.revalidate();
            bottom.repaint();
         }
      });
   }

   /**
    * Sized, centred and shown.
    */
   void display()
   {
      setSize(420, 150);
      // Null centres the window on the screen.
      setLocationRelativeTo(null);
      setVisible(true);
   }

   /**
    * Goes away without running the close handler.
    */
   void close()
   {
      // dispose fires no windowClosing, so the close handler doesn't run.
      dispose();
   }
}
