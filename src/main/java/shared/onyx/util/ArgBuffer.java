package shared.onyx.util;

/**
 * Package-private holder; fields are read and written directly.
 */
class ArgBuffer
{
  int size;
  Object[] items;
  int index;
} // end of class ArgBuffer
