// Stand-in for the RongIM SDK: the base of every message body (TextMessage, ImageMessage ...).
package io.rong.imlib.model;

public abstract class MessageContent {
}
