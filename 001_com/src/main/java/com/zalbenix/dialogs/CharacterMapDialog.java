package com.zalbenix.dialogs;

import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.ui.BaseDialog;
import com.zalbenix.utils.HelpManager;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * A table of the characters of one Unicode block, chosen in a combo box. Clicking a character
 * hands it to handleClick, and the selected one can be copied (Ctrl+C) or dragged; the block last
 * shown is kept in the settings.
 */
public abstract class CharacterMapDialog extends BaseDialog {

  public static final String BLOCK_PROPERTY = "charactermap.block";

  protected ResourcesSource resources;
  protected PropertiesSource settings;
  protected Vector blocks = new Vector();
  protected Vector blockStarts = new Vector();
  protected int start;
  protected int end;
  protected JComboBox blockBox;
  protected JTable table;
  protected JLabel infoLabel = new JLabel(" ");

  public CharacterMapDialog(Frame parent, boolean modal, ResourcesSource resources,
                            PropertiesSource settings) {
    super(parent, modal);
    this.resources = resources;
    this.settings = settings;
    // The blocks of the basic multilingual plane, without the surrogates and private use.
    Character.UnicodeBlock last = null;
    for (int c = 0x20; c < 0xFFFE; c++) {
      Character.UnicodeBlock b = Character.UnicodeBlock.of(c);
      if (b != last && b != null && !Character.isSurrogate((char) c)
          && b != Character.UnicodeBlock.PRIVATE_USE_AREA) {
        blocks.addElement(b);
        blockStarts.addElement(Integer.valueOf(c));
      }
      last = b;
    }
    blockBox = new JComboBox(blocks);
    table = new JTable(new AbstractTableModel() {
      public int getRowCount() {
        return (end - start + 15) / 16;
      }

      public int getColumnCount() {
        return 16;
      }

      public Object getValueAt(int row, int column) {
        int c = start + row * 16 + column;
        return c < end ? String.valueOf((char) c) : "";
      }
    });
    table.setTableHeader(null);
    table.setCellSelectionEnabled(true);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // The table's own transfer handler hands the selected character on, by copy and by drag.
    table.setDragEnabled(true);
    table.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        String text = (String) table.getValueAt(table.rowAtPoint(e.getPoint()),
                                                table.columnAtPoint(e.getPoint()));
        if (text.length() > 0) {
          infoLabel.setText(describe(text.charAt(0)));
          handleClick(text);
        }
      }
    });
    blockBox.addActionListener(e -> showBlock(blockBox.getSelectedIndex()));
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(blockBox, BorderLayout.NORTH);
    getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
    getContentPane().add(infoLabel, BorderLayout.SOUTH);
    int block = settings.getPropertyAsInt(BLOCK_PROPERTY, 0);
    blockBox.setSelectedIndex(block >= 0 && block < blocks.size() ? block : 0);
    setLocalizedResources();
    pack();
  }

  /** Shows the block with that index in the list of blocks. */
  protected void showBlock(int index) {
    start = ((Integer) blockStarts.elementAt(index)).intValue();
    end = index + 1 < blockStarts.size() ? ((Integer) blockStarts.elementAt(index + 1)).intValue()
                                         : 0xFFFE;
    if (start < Character.MIN_SURROGATE) {
      end = Math.min(end, Character.MIN_SURROGATE);
    }
    settings.setIntProperty(BLOCK_PROPERTY, index);
    ((AbstractTableModel) table.getModel()).fireTableDataChanged();
  }

  /** The code and the Unicode name of the character, e.g. "U+00E9 LATIN SMALL LETTER E WITH ACUTE". */
  public static String describe(char c) {
    String name = Character.getName(c);
    return String.format("U+%04X", (int) c) + (name == null ? "" : " " + name);
  }

  /** Called with the character that was clicked. */
  public abstract void handleClick(String text);

  protected void setLocalizedResources() {
    setTitle(resources.getResourceAsString("charactermap.title"));
  }

  public HelpManager getHelpManager() {
    return HelpManager.getInstance();
  }

  protected String getHelpID() {
    return "charactermap";
  }
}
