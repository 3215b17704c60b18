// Stand-in for the Easemob EaseUI kit: the message notifier (the local chat service posts no notifications).
package com.easemob.easeui.model;

public class EaseNotifier {
}
