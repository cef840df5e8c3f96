/*
 * Holds two static tables that pair keyboard input with action names for the tree, one for tree
 * navigation and folding and one for the clipboard. Each MultiKeyBinding is built from an array of
 * KeyStroke objects and an action name, where a two-element array is a prefix stroke followed by a
 * second stroke. The class has no methods, and both arrays are package-private, so only code in
 * this package can reach them.
 */
package com.zalbenix.text.tree;

import com.zalbenix.ui.MultiKeyBinding;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * A general construct which is used to define the set of key bindings that is
 * associated with the tree.
 */
public class TreeKeyBindings
{
  /**
   * Several entries share one action name; foldaction-tree, for example, is reached by Alt+F then
   * F, by minus, by keypad minus and by Control with either minus key. In the two-stroke sequences
   * that start with Alt+F, the modifier on the second stroke picks the action: Alt+F then Alt+U
   * gives unfoldallaction-tree, while Alt+F then a plain U gives unfoldaction-tree.
   */
  static MultiKeyBinding [] treeBindings =
    {
    //Delete.
      new MultiKeyBinding(new KeyStroke []{
        KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0)},
        "forwardDeleteAction"),
      //Alt/f,a
      new MultiKeyBinding(new KeyStroke [] {
        KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.ALT_MASK),
        KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.ALT_MASK)},
        "foldallaction-tree"),
      //Alt/f,u
      new MultiKeyBinding(new KeyStroke [] {
        KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.ALT_MASK),
        KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.ALT_MASK)},
        "unfoldallaction-tree"),
      //Alt/f,f
      new MultiKeyBinding(new KeyStroke [] {
        KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.ALT_MASK),
        KeyStroke.getKeyStroke(KeyEvent.VK_F, 0)},
        "foldaction-tree"),
      //-
      new MultiKeyBinding(new KeyStroke [] {
        KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, 0)},
        "foldaction-tree"),
      //Keypad -
      new MultiKeyBinding(new KeyStroke [] {
        KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, 0)},
        "foldaction-tree"),
      //Control/-
      new MultiKeyBinding(new KeyStroke [] {
        KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.CTRL_MASK)},
        "foldaction-tree"),
      //Control/keypad -
      new MultiKeyBinding(new KeyStroke [] {
        KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, InputEvent.CTRL_MASK)},
        "foldaction-tree"),
      //Alt/f,u
      new MultiKeyBinding(new KeyStroke [] {
        KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.ALT_MASK),
        KeyStroke.getKeyStroke(KeyEvent.VK_U, 0)},
        "unfoldaction-tree"),
      //Keypad +
      new MultiKeyBinding(new KeyStroke [] {
        KeyStroke.getKeyStroke(KeyEvent.VK_ADD, 0)},
        "unfoldaction-tree"),
      //+
      new MultiKeyBinding(new KeyStroke [] {
        KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, 0)},
        "unfoldaction-tree"),
      //Control/keypad +
      new MultiKeyBinding(new KeyStroke [] {
        KeyStroke.getKeyStroke(KeyEvent.VK_ADD, InputEvent.CTRL_MASK)},
        "unfoldaction-tree"),
      //Control/+
      new MultiKeyBinding(new KeyStroke [] {
        KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, InputEvent.CTRL_MASK)},
        "unfoldaction-tree"),
      //Alt/f,n
      new MultiKeyBinding(new KeyStroke [] {
        KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.ALT_MASK),
        KeyStroke.getKeyStroke(KeyEvent.VK_N, 0)},
        "nextfoldedviewaction"),
      //Alt/f,p
      new MultiKeyBinding(new KeyStroke [] {
        KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.ALT_MASK),
        KeyStroke.getKeyStroke(KeyEvent.VK_P, 0)},
        "previousfoldedviewaction"),
    };

  /**
   * Clipboard bindings sit in their own array, apart from treeBindings: Control+C maps to
   * copyselection and Control+X to cutselection, each as a single stroke.
   */
  static MultiKeyBinding [] clipboardBindings =
    {
      //Control-c
      new MultiKeyBinding(new KeyStroke []{
      KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK)},
      "copyselection"),
      //Control-x
      new MultiKeyBinding(new KeyStroke []{
      KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK)},
      "cutselection"),
    };
}
