/*
 * Callback contract for delivering the posts returned by a latest-posts request.
 */
package com.welvonia.api.methods;

import com.welvonia.model.Post;

public interface LatestPostsMethodListener {

    void latestPostsMethodCompleted(Post[] result);

}
