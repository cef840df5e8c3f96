package com.zalbenix.xmleditor.plugin;

/** Feature settings. Provides methods to read and set features.
 */

public class FeatureManager {
    
    // prefix for the algorithm Features
    protected static final String       MORPHON_FEATURES_PREFIX = "http://morphon.com/xmleditor/features/";

    /**
     * When [Set]: use an internal EntityResolver instead of an external one ...
     */
    public static final String MORPHON_FEATURE_USE_INTERNAL_ENTITYRESOLVER = MORPHON_FEATURES_PREFIX + "use-internal-entityresolver";
    
    /**
     * When [Set]: use local copy mode ...
     */
    public static final String MORPHON_FEATURE_USE_LOCALCOPY_MODE = MORPHON_FEATURES_PREFIX + "use-localcopy-mode";

    /** Recognized Features used by this XMLEditor */
    private static final String[] recognizedFeatures =
    {MORPHON_FEATURE_USE_INTERNAL_ENTITYRESOLVER,
     MORPHON_FEATURE_USE_LOCALCOPY_MODE};
    
    // Property identifier: internal Entityresolver
    protected static final int MORPHON_FEATURE_USE_INTERNAL_ENTITYRESOLVER_INDEX=0;
    // Property identifier: LocalCopy
    protected static final int MORPHON_FEATURE_USE_LOCALCOPY_MODE_INDEX=1;
    
    // current feature values, all off by default
    protected boolean[] featureValues = { false, false  };
    
    
    //  ... Feature methods ....
    
    
    /** Returns the ids of the recognized features */
    public String[] getFeaturesRecognized() {
	// This is the class-wide array itself, not a copy. Callers must not modify it, or
	// isFeatureRecognized changes for every instance.
	return recognizedFeatures;
    }
    
    /** Tells whether the feature id is recognized */
    public boolean isFeatureRecognized(String featureId) {
	
	// A null featureId throws NullPointerException.
	String[] features = getFeaturesRecognized();
	for( int i=0;i<features.length;i++) {
	    if( featureId.equals(features[i]))
		return true;
	}
	return false; // not found
    }
    
    /** Set the state of a feature. 
     
     @param featureId The unique identifier (URI) of the feature.
     @param state The requested state of the feature (true or false).
     @exception MorphonNotRecognizedException If the feature is not recognized.
     */
    public void setFeature(String featureId, boolean state) throws MorphonNotRecognizedException, MorphonNotSupportedException {
	// Only an exact, case-sensitive match of the full URI counts, e.g. the prefix followed by
	// "use-localcopy-mode". A null featureId throws NullPointerException. A new feature needs a
	// branch here and in getFeature, and its _INDEX must match its slot in featureValues.
	if( featureId.equals(MORPHON_FEATURE_USE_INTERNAL_ENTITYRESOLVER) )
	    featureValues[MORPHON_FEATURE_USE_INTERNAL_ENTITYRESOLVER_INDEX] = state;
	else if (featureId.equals(MORPHON_FEATURE_USE_LOCALCOPY_MODE) )
	    featureValues[MORPHON_FEATURE_USE_LOCALCOPY_MODE_INDEX] = state;
	else {
	    // MorphonNotSupportedException is declared but never thrown by this class.
	    throw new MorphonNotRecognizedException(featureId);
	}
    }

    /** 
     * Query the state of any feature.
     
     @param featureId The unique identifier (URI) of the feature.
     @return The current state of the feature (true or false).
     @exception MorphonNotRecognizedException If the feature is not recognized.
     */
    public boolean getFeature(String featureId) throws MorphonNotRecognizedException, MorphonNotSupportedException {

	// Values are per instance and start as false.
	if( featureId.equals(MORPHON_FEATURE_USE_INTERNAL_ENTITYRESOLVER) )
	    return featureValues[MORPHON_FEATURE_USE_INTERNAL_ENTITYRESOLVER_INDEX];
	else if (featureId.equals(MORPHON_FEATURE_USE_LOCALCOPY_MODE) )
	    return featureValues[MORPHON_FEATURE_USE_LOCALCOPY_MODE_INDEX];
	else 
	    throw new MorphonNotRecognizedException(featureId);
    }

    /**
     * Inner, non-static class, so creating one needs an enclosing FeatureManager. The message is
     * the feature id.
     */
    public class MorphonNotRecognizedException extends Exception {

	public MorphonNotRecognizedException(String message) {
	    super(message);
	}
    }

    /**
     * Declared by setFeature and getFeature, but never thrown here.
     */
    public class MorphonNotSupportedException extends Exception {

	public MorphonNotSupportedException(String message) {
	    super(message);
	}
    }
}
