// Stand-in for the RongIM SDK: a LocationMessage; the app only tests for it (instanceof) when a message is tapped.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class LocationMessage extends MessageContent {
}
