/*
 * A modal form that lays out rows of caller-supplied components in a grid above a Cancel/Ok button
 * bar. The caller can then fetch a row's text field, combo box or check box by row index. Rows are
 * appended with addInputField before the dialog is shown with visualize. Ok is wired to the
 * caller's listener and action command, so closing on Ok is left to that listener, while Cancel
 * only hides the dialog. The getters find a row by assuming every row holds the same number of
 * components.
 */
package selbeto.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class InputDialog extends JDialog implements ActionListener {
  private Component owner;
  private ActionListener actionListener;
  private JPanel inputPane;
  private JPanel buttonPane;
  private JButton addButton;
  private JButton cancelButton;
  private String actionCommand;
  private GridBagLayout gridbag;
  private int nrOfInputFields = 0;

  /**
   * The listener and action command are stored before init runs, because init attaches them to the
   * Ok button at construction time.
   */
  public InputDialog(String title, Component owner, ActionListener al, String ac) {
    super();
    this.setTitle(title);
    this.setOwner(owner);
    this.setActionListener(al);
    this.setActionCommand(ac);
    init();
  }

  private void init() {
    this.setResizable(false);
    this.setModal(true);

    inputPane = new JPanel();
    inputPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    gridbag = new GridBagLayout();
    inputPane.setLayout(gridbag);

    // Ok gets the external listener rather than this dialog, so pressing it does not hide the
    // window by itself.
    addButton = new JButton("Ok");
    addButton.addActionListener(actionListener);
    addButton.setMnemonic('o');
    addButton.setActionCommand(actionCommand);

    cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(this);
    cancelButton.setMnemonic('c');
    cancelButton.setActionCommand("dialogCancel");

    buttonPane = new JPanel();
    buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
    buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));

    buttonPane.add(Box.createHorizontalGlue());
    buttonPane.add(cancelButton);
    buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
    buttonPane.add(addButton);

    Container dialogContent = this.getContentPane();
    dialogContent.setLayout(new BoxLayout(dialogContent, BoxLayout.Y_AXIS));
    dialogContent.add(inputPane);
    dialogContent.add(buttonPane);
  }

  /**
   * Only the Cancel button is registered with this listener; hiding the dialog ends the modal wait
   * begun in visualize without disposing it.
   */
  public void actionPerformed(ActionEvent ae) {
    if (ae.getActionCommand().equals("dialogCancel")) this.setVisible(false);
  }

  /**
   * Adds one grid row, putting component i in column i. A null entry becomes vertical glue so the
   * row still fills one component slot per column, which keeps the index arithmetic in the getters
   * aligned.
   */
  public void addInputField(Component[] comps) {
    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.HORIZONTAL;
    for (int i = 0; i < comps.length; i++) {
      Component comp = comps[i];
      if (comp == null) comp = Box.createVerticalGlue();
      c.gridx = i;
      // Grid rows start at 1 here, while the getters number rows from 0 by component position; the
      // offset only affects layout.
      c.gridy = nrOfInputFields + 1;
      gridbag.setConstraints(comp, c);
      inputPane.add(comp);
    }
    nrOfInputFields++;
  }

  public JTextField getTextField(int row) {
    int startIx = this.getColCount() * row;
    // With 3 columns, row 2 starts at component index 6. Only that row is searched, so a row
    // without a text field yields null.
    for (int i = startIx; i < startIx + this.getColCount(); i++) {
      Component comp = this.inputPane.getComponent(i);
      if (comp instanceof JTextField) return (JTextField) comp;
    }
    return null;
  }

  public JComboBox getComboBox(int row) {
    int startIx = this.getColCount() * row;
    for (int i = startIx; i < startIx + this.getColCount(); i++) {
      Component comp = this.inputPane.getComponent(i);
      if (comp instanceof JComboBox) return (JComboBox) comp;
    }
    return null;
  }

  public JCheckBox getCheckBox(int row) {
    int startIx = this.getColCount() * row;
    // Like the other getters, this one looks only within the row.
    for (int i = startIx; i < startIx + this.getColCount(); i++) {
      Component comp = this.inputPane.getComponent(i);
      if (comp instanceof JCheckBox) return (JCheckBox) comp;
    }
    return null;
  }

  public int getRowCount() {
    return nrOfInputFields;
  }

  /**
   * Components per row are found as total components over rows: 9 components in 3 rows gives 3. At
   * least one row must be added first; with none, the integer division throws ArithmeticException.
   */
  public int getColCount() {
    return inputPane.getComponentCount() / nrOfInputFields;
  }

  /**
   * Centres the dialog on the screen from its current bounds: a 400x300 dialog on a 1280x1024
   * screen is placed at (440, 362). Because the dialog is modal, setVisible blocks until it is
   * hidden.
   */
  public void visualize() {
    Rectangle rect = this.getBounds();
    int height = rect.height;
    int width = rect.width;
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    this.setLocation( (screenSize.width - width) / 2, (screenSize.height - height) / 2);

    this.setVisible(true);
  }

  private void setOwner(Component comp) {
    owner = comp;
  }

  private void setActionListener(ActionListener al) {
    actionListener = al;
  }

  private void setActionCommand(String ac) {
    actionCommand = ac;
  }
}
