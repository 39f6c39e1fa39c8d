/* Stand-in for the teach pendant's SDK (not to be had): only the members the ForceControl plug-in calls. */
package cn.welterix.robot.plugin.service;

import cn.welterix.robot.plugin.ui.model.BaseKeyboardCallback;

/** The pendant's on-screen keyboards. */
public interface KeyboardService {
    void showLetterKeyboard(String text, String hint, BaseKeyboardCallback<String> callback);
}
