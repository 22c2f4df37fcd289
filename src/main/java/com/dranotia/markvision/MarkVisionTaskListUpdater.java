/*
 * Adds a task to the sorted all-tasks combo box, or marks it changed if the box already holds it.
 * Whether the task is listed at all comes from its "inAllTasks" configuration setting.
 */
package com.dranotia.markvision;

import com.dranotia.markvision.taskprovision.Task;
import com.dranotia.util.SortedComboBoxModel;
import com.dranotia.util.SortedListModel;

import java.util.MissingResourceException;

/** Adds a task to, or refreshes it in, the all-tasks list
 */

class MarkVisionTaskListUpdater implements Runnable {
    public void run() {
        boolean place;
        try {
            // Only the exact value "false" keeps a task out. Any other value, or a missing key,
            // lists it.
            place = MarkVisionTaskList._mv.getValue("Tasks."+task.getId()+".inAllTasks").equals("false") ? false : true;
        } catch (MissingResourceException e) {
            place = true;
        }
        SortedListModel model = (SortedComboBoxModel) taskList._allTasksBox.getModel();
        // An excluded task is never added, and one already in the model is left there unchanged
        // rather than removed.
        if (model.getIndexOf(task) == -1) {
            if (place)
                model.addItem(task);
        } else {
            if (place) {
                if (task.equals(taskList._allTasksBox.getSelectedItem())) {
                    model.setItemChanged(task);
                    taskList._allTasksBox.setSelectedItem(task);
                } else {
                    model.setItemChanged(task);
                }
            }
        }
    }


    MarkVisionTaskListUpdater(MarkVisionTaskList taskList, Task task) {
        this.task = task;
        this.taskList = taskList;
    }

    private final MarkVisionTaskList taskList;
    private final Task task;
}
