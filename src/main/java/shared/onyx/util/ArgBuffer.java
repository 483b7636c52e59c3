package shared.onyx.util;

/**
 * Package-private holder; fields are read and written directly.
 */
class ArgBuffer<ElementType>
{
  int memberCount;
  ElementType[] elements;
  int resizeLength;
} // end of class ArgBuffer
