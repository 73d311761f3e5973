/*
 * Describes a POST that uploads a user photo and parses the reply into a UserEntity with
 * UserPhotoSaveParser. The photo data is passed as a String along with the uid, a tag list and an
 * orientation.
 */
package com.welvonia.api.methods;

import com.welvonia.api.ApiResponseParser;
import com.welvonia.api.HttpMethodTypes;
import com.welvonia.api.parsers.UserPhotoSaveParser;
import com.welvonia.model.UserEntity;

public class UserPhotoSaveMethod extends BaseServiceMethod<UserEntity> {
    public UserPhotoSaveMethod(String uid, String photoData, String photoTagList, String photoOrientation) {
        super(uid, photoData, photoTagList, photoOrientation);
        // Apart from uid, the names are nested under user_photo[...]. Their order must match the
        // super call, so the photo data goes under uploaded_data.
        parameterNames = new String[] { "uid", "user_photo[uploaded_data]", "user_photo[tag_list]",
                "user_photo[orientation]" };
    }

    @Override
    public HttpMethodTypes getMethodType() {
        return HttpMethodTypes.POST;
    }

    @Override
    public ApiResponseParser<UserEntity> getParser() {
        return new UserPhotoSaveParser();
    }

    @Override
    public String getUri() {
        return "user_photos.xml";
    }

}
