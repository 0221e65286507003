package com.android.app.cloud.binding.command;

/**
 * 界面按钮绑定的命令：execute 时执行构造时给的动作
 */
public class ActionCommand<T> {
    public interface Action {
        void call();
    }

    private final Action action;

    public ActionCommand(Action action) {
        this.action = action;
    }

    public void execute() {
        if (action != null) {
            action.call();
        }
    }
}
