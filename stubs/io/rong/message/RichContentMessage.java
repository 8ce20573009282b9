// Stand-in for the RongIM SDK: a RichContentMessage; the app only tests for it (instanceof) when a message is tapped.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class RichContentMessage extends MessageContent {
}
