// Stand-in for the Getui push SDK (not served by any registry): GTNotificationMessage, a notification
// event. The app only names the type in empty callbacks, so it has no members.
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
