/*
 * Declares what a top-level host offers the interface: its frame and content pane, sizing, menu
 * and toolbar attachment, exit, named parameters and feature checks.
 */
package com.zalbenix.ui;

import java.awt.Container;
import java.awt.Frame;

import javax.swing.JMenuBar;
import javax.swing.JToolBar;

/**
 * Services of the top-level container that hosts the user interface.
 */
public interface AppHost {
    Frame getFrame();

    Container getContentPane();

    void setSize(int width, int height);

    void setJMenuBar(JMenuBar bar);

    void addJToolBar(JToolBar bar, int id);

    void removeJToolBar(JToolBar bar);

    void exit(int code);

    String getParameter(String name);

    boolean supports(String featureName);
}
