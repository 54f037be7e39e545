package com.allavan.common.config.mbean;

import java.io.Serializable;

/**
 * Marker for the models that configuration handlers read and write.
 */
public interface IConfigModel extends Serializable {
}
