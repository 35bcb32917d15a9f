// Stand-in for the Getui push SDK (not served by any registry): GTCmdMessage, a command result. The
// app only names the type in an empty callback, so it has no members.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
