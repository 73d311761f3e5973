/*
 * Callback contract that signals a comment was posted, without passing back any result data.
 */
package com.welvonia.api.methods;

public interface CommentCreateMethodListener {

    void commentPosted();
}
