/*
 * Describes a POST that creates a comment and parses the reply into a MethodResult. The first two
 * arguments give the type and id of the item being commented on. Next come the comment body,
 * email, user name and uid. There are two constructors: one adds a parent comment id for a reply,
 * and the other leaves it out. Each constructor lists its names in the same order as the values it
 * passes to super.
 */
package com.welvonia.api.methods;

import com.welvonia.api.ApiResponseParser;
import com.welvonia.api.HttpMethodTypes;
import com.welvonia.api.parsers.MethodResultParser;
import com.welvonia.model.MethodResult;

public class CommentCreateMethod extends BaseServiceMethod<MethodResult> {
    public CommentCreateMethod(String commentableType, String commentableId, String commentDescription,
            String commentEmail, String commentUserName, String commentUID, String parentCommentId) {
        super(commentableType, commentableId, commentDescription, commentEmail, commentUserName, commentUID,
                parentCommentId);
        // Names in bracket form such as comment[body] nest the body, email and username under a
        // comment key. The uid and parent_comment_id names stay at the top level.
        parameterNames = new String[] { "commentable_type", "commentable_id", "comment[body]",
                "comment[email]", "comment[username]", "uid", "parent_comment_id" };
    }

    public CommentCreateMethod(String commentableType, String commentableId, String commentDescription,
            String commentEmail, String commentUserName, String commentUID) {
        super(commentableType, commentableId, commentDescription, commentEmail, commentUserName, commentUID);
        // Same list minus parent_comment_id, matching the six values passed just above; six names
        // for six values keeps every pair aligned.
        parameterNames = new String[] { "commentable_type", "commentable_id", "comment[body]",
                "comment[email]", "comment[username]", "uid" };
    }

    @Override
    public HttpMethodTypes getMethodType() {
        return HttpMethodTypes.POST;
    }

    @Override
    public ApiResponseParser<MethodResult> getParser() {
        return new MethodResultParser();
    }

    @Override
    public String getUri() {
        return "comments.xml";
    }

}
