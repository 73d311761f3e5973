package com.welvonia.api.methods;

import com.welvonia.api.ServiceMethod;
import com.welvonia.api.WebServiceWorker;
import com.welvonia.api.exceptions.ApiError;
import com.welvonia.api.exceptions.ApiHttpException;
import com.welvonia.api.exceptions.ApiResponseParseException;

import java.io.IOException;

/**
 * Base for API calls. Subclasses supply the URI, the HTTP verb and the parser, and fill
 * parameterNames in the same order as the values passed to super().
 */
public abstract class BaseServiceMethod<T> implements ServiceMethod<T> 
{
    /**
     * Names pair with values by index, so both arrays need the same length and order.
     */
    protected String[] parameterNames;
    protected Object[] parameters;
    
    /**
     * CTOR
     * 
     * @param parameters the parameters used
     */
    @SuppressWarnings("unused")
	protected BaseServiceMethod( Object ... parameters) 
    {
        // The varargs array is stored as given, not copied.
        this.parameters = parameters;
    }
    
    private BaseServiceMethod()
    {
        
    }
    
    /*
     * (non-Javadoc)
     * @see com.welvonia.api.ServiceMethod#getParametersNames()
     */
    @Override
    public String[] getParametersNames() {
        return parameterNames;
    }
    
    /*
     * (non-Javadoc)
     * @see com.welvonia.api.ServiceMethod#getParameters()
     */
    @Override
    public Object[] getParameters() {
        return parameters;
    }

    /**
     * Executes the call. Parameters used during creation are passed
     * 
     * @throws ApiError ApiError 
     * @throws ApiResponseParseException ApiResponseParseException
     * @throws ApiHttpException ApiHttpException
     * @throws IOException IOException 
     * @return the response received 
     */
    @Override
    public T execute() throws ApiError, ApiResponseParseException, IOException, ApiHttpException {
        WebServiceWorker worker = new WebServiceWorker();
        // Locks on the WebServiceWorker class, so only one request-and-parse runs at a time across
        // all these methods.
        synchronized (WebServiceWorker.class) {

            // Calls worker prepared in the WebServiceWorker and returns response through parser.
            return getParser().getParsedEntity(worker.doRequest(this));
        }
    }
}
