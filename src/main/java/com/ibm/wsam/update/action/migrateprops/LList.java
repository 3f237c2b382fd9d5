/*
 * Doubly linked list of text lines whose positions are held by Iterator objects that stay valid
 * across serialization. Two sentinel entries, begin and end, bracket the real entries. Every entry
 * has a numeric key, and each Iterator keeps its list and key and finds its Entry through the
 * list's key map on first use. writeObject stores the sentinels' iterators, the key counter and
 * the linked entries in order. readObject rebuilds the entries under their old keys, so iterators
 * stored elsewhere in the same stream resolve to the rebuilt entries.
 */
package com.ibm.wsam.update.action.migrateprops;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectInputValidation;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

class LList implements Serializable 
{
  private static final long serialVersionUID = -2604205264532251897L;

  /**
   * Keys 0 and 1 belong to the sentinels, so real entries get keys from 2 upward.
   */
  private static final int BEGIN_KEY = 0;
  private static final int END_KEY = 1;
  
  private transient HashMap map;
  
  private transient int lastKey;
  private transient Entry begin;
  private transient Entry end;

  public LList()
  {
    init();
  }

  /**
   * On an empty list begin.next is the end sentinel, so this returns end(), and a loop from
   * begin() to end() runs zero times.
   */
  public Iterator begin()
  {
      return begin.next.iterator;
  }
  
  public Iterator end()
  {
      return end.iterator;
  }
  
  /**
   * Moves an entry that is already in the list to just before the end sentinel; Entry.insertBefore
   * unlinks it first.
   */
  public void putToEnd(Iterator it)
  {
    it.getEntry().insertBefore(end);
  } 
  
  public Iterator append(String val)
  { 
    Entry e = createEntry(val);
    e.insertBefore(end);
    return e.iterator;
  }
  
  private Iterator append(Iterator it, String val) // used for deserialization
  { 
    Entry e = createEntry(it, val);
    e.insertBefore(end);
    return e.iterator;
  }
  
  public Iterator insertBefore(Iterator link, String val)
  {
    Entry e = createEntry(val);
    e.insertBefore(link.getEntry());
    return e.iterator;
  }
  
  public String toString()
  {
    return "LList: " + begin.next;
  }
  
  private void init()
  {
    map = new HashMap();
    begin = createEntry(BEGIN_KEY, null);
    end = createEntry(END_KEY, null);
    
    lastKey = END_KEY;
    
    begin.next = end;
    end.prev = begin;
  }
  
  /**
   * Recreates the sentinels under the keys read from the stream. It also restores the key counter,
   * so entries added after deserialization don't reuse a key.
   */
  private void init(Iterator iBegin, Iterator iEnd, int lastKey)
  {
    map = new HashMap();
    begin = createEntry(iBegin, null);
    end = createEntry(iEnd, null);
    
    this.lastKey = lastKey;
    
    begin.next = end;
    end.prev = begin;
  }
  
  private Entry createEntry(String val)
  {
    // Pre-increment: the first call after init yields key 2.
    return createEntry(++lastKey, val);
  }
   
  private Entry createEntry(int key, String val)
  {
    Entry e = new Entry(this, key, val);
    map.put(new Integer(key), e);
    
    return e;
  }
  
  private Entry createEntry(Iterator it, String val)  // used for deserialization
  {
    Entry e = new Entry(it, val);
    map.put(new Integer(it.key), e);
    
    return e;
  }
  
  private Entry getEntry(int key) 
  {
    return (Entry) map.get(new Integer(key));
  }
  
  private void writeObject(ObjectOutputStream s) throws IOException 
  {
    s.defaultWriteObject();
    s.writeObject(begin.iterator);
    s.writeObject(end.iterator);
    s.writeInt(lastKey);
    
    int size = 0; // the linked entries: one removed through its iterator stays in the map
    for (Entry e = begin.next; e != end; e = e.next){
      size++;
    }
    s.writeInt(size);
    for (Entry e = begin.next; e != end; e = e.next){
      s.writeObject(e.iterator);
      s.writeObject(e.value);
    }
  }
  
  private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException 
  {
    s.defaultReadObject();
    Iterator iBegin = (Iterator) s.readObject();
    Iterator iEnd = (Iterator) s.readObject();
    init(iBegin, iEnd, s.readInt());

    int size = s.readInt();
    for (int i = 0; i < size; ++i){
      Iterator it = (Iterator) s.readObject();
      append(it, (String) s.readObject());
    }
    s.registerValidation(new ObjectInputValidation() { // an iterator still being read gets its key only later
      public void validateObject() { for (Entry e = begin; e != null; e = e.next) map.put(new Integer(e.iterator.key), e); }
    }, 0);
  }
  
  static class Iterator implements Serializable
  {
    private static final long serialVersionUID = 3471244004808261827L;

    private LList list;
    private int key;
    
    /**
     * Not serialized. After deserialization it is null, and getEntry looks the entry up again by
     * key.
     */
    private transient Entry entry;
    
    private Iterator(LList list, int key)
    {
      this.list = list;
      this.key = key;
    }
    
    public Object getValue()
    {
      return getEntry().value;
    }
    
    public void setValue(String val)
    {
      getEntry().value = val;
    }

    public boolean hasNext()
    {
      return getEntry().hasNext();
    }
    
    /**
     * At the last real entry this returns the end iterator, so callers can stop by comparing with
     * end().
     */
    public Iterator next()
    {
      Entry e = getEntry();
      return e.hasNext()?e.next.iterator:list.end();
    }
    
    public void insertBefore(Iterator link)
    {
      getEntry().insertBefore(link.getEntry());
    }
    
    public String remove()
    {
      return getEntry().remove();
    }
    
    public String toString()
    {
      return getEntry().toString();
    }
    
    private Entry getEntry()
    {
      if (entry == null){
        entry = list.getEntry(key);
      }
      
      return entry;
    }
  }
  
  static class Entry
  {
    private LList.Entry prev;
    private LList.Entry next;
    
    private String value;
    
    private LList.Iterator iterator;
    
    private Entry(LList.Iterator it, String value)
    {
      this.value = value;
      iterator = it;
    }
    
    private Entry(LList list, int key, String value)
    {
      this(new Iterator(list, key), value);
    }
    
    /**
     * Returns false when the next entry is the end sentinel, whose next is null, so only real
     * entries count.
     */
    public boolean hasNext()
    {
      return next != null &&  next.next != null;
    }
    
    /**
     * Unlinking first lets an already linked entry be moved. For a new entry both neighbours are
     * null, so remove changes nothing.
     */
    public void insertBefore(Entry link)
    {
      remove();
      
      prev = link.prev;
      next = link;
      
      link.prev.next = this;
      link.prev = this;
    }
    
    /**
     * Nulls both links, so a later hasNext returns false and a second remove does nothing. The
     * entry stays in the key map.
     */
    public String remove()
    {
      if (prev != null){
        prev.next = next;
      }
      if (next != null){
        next.prev = prev;
      }
      
      next = null;
      prev = null;
      
      return value;
    }

    public String toString()
    {
       return "\n" + value + (hasNext()?next.toString():"");
    }
  }
  
}
