/*
 * Describes a POST that creates a reminder for an event and parses the reply into a MethodResult.
 * The event id is used twice: as the first parameter and as a segment in the path.
 */
package com.welvonia.api.methods;

import com.welvonia.api.ApiResponseParser;
import com.welvonia.api.HttpMethodTypes;
import com.welvonia.api.parsers.MethodResultParser;
import com.welvonia.model.MethodResult;

public class ReminderSendMethod extends BaseServiceMethod<MethodResult> {

    public ReminderSendMethod(String eventId, String email, String deviceToken, String optionName, String option) {
        // optionName is not stored as a value. It only becomes part of the fourth name, so four
        // values are paired with four names.
        super(eventId, email, deviceToken, option);
        // For example, optionName "sms" with option "1" sends reminder[sms]=1.
        parameterNames = new String[] { "event_id", "reminder[email]", "reminder[device_token]",
                "reminder[" + optionName + "]" };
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
        // The stored event id is trimmed, so " 42 " gives "events/42/reminders.xml".
        return "events/" + parameters[0].toString().trim() + "/reminders.xml";
    }

}
