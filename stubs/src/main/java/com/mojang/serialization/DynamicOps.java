package com.mojang.serialization;

/** Stand-in for DataFixerUpper's DynamicOps: reads values out of one serialized form. */
public interface DynamicOps<T> {
    DataResult<String> getStringValue(T input);
}
