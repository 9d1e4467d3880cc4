/* Stand-in for GeTui's com.igexin.sdk.message.GTCmdMessage, written from this app's calls (the app reads none of its members). */
package com.igexin.sdk.message;

/** The result of a push command (such as an alias bind). */
public class GTCmdMessage {
}
