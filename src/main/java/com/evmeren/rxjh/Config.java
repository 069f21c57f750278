/*
 * Parses INI-style text into named sections of key/value pairs and answers lookups by section and
 * key. Parse walks the text line by line, starting a new map at each bracketed header and storing
 * the previous one. GetValue then reads from the stored maps and returns null for a missing
 * section or key.
 */
package com.evmeren.rxjh;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.TreeMap;

public class Config
{
  private TreeMap<String, TreeMap<String, String>> mDatas;

  public Config()
  {
    this.mDatas = new TreeMap<String, TreeMap<String, String>>();
  }

  public void Parse(String data)
  {
    boolean isSection = false;
    TreeMap<String, String> sectionContent = null;
    String sectionName = null;
    BufferedReader reader = new BufferedReader(new StringReader(data));
    String line;
    try
    {
      // reading past the last line throws, the finally block stores the last section
      line = reader.readLine().trim();
      while (line != null)
      {
        // Any line containing '[' counts as a header. If it lacks a closing ']', the name is null,
        // and the key lines that follow are dropped until the next valid header; lines before the
        // first header are dropped the same way.
        if (line.indexOf('[', 0) != -1)
          isSection = true;
        else
          isSection = false;
        if (isSection)
        {
          // A repeated section name replaces the earlier section's whole map rather than merging
          // with it.
          if ((sectionName != null) && (sectionContent != null))
            this.mDatas.put(sectionName, sectionContent);
          sectionName = parseSecName(line);
          sectionContent = null;
          if (sectionName != null)
            sectionContent = new TreeMap<String, String>();
        }
        else if (sectionContent != null)
        {
          parseSecContent(line, sectionContent);
        }
        line = reader.readLine().trim();
      }
    }
    catch (Exception e)
    {
    }
    finally
    {
      if ((sectionName != null) && (sectionContent != null))
        this.mDatas.put(sectionName, sectionContent);
    }
    if ((sectionName != null) && (sectionContent != null))
      this.mDatas.put(sectionName, sectionContent);
  }

  private String parseSecName(String line)
  {
    String name = null;
    int start = line.indexOf('[', 0);
    if (start != -1)
    {
      int end = line.indexOf(']', start);
      if (end != -1)
        name = line.substring(start + 1, end).trim();
    }
    return name;
  }

  private void parseSecContent(String line, TreeMap<String, String> map)
  {
    // Splits at the first '=', so "a = b = c" gives key "a" and value "b = c". Lines without '='
    // are ignored, and a repeated key keeps its last value.
    int index = line.indexOf('=');
    if (index != -1)
    {
      String key = line.substring(0, index).trim();
      String value = line.substring(index + 1).trim();
      map.put(key, value);
    }
  }

  String GetValue(String section, String key)
  {
    TreeMap<String, String> sectionContent = this.mDatas.get(section);
    if (sectionContent == null)
      return null;
    return sectionContent.get(key);
  }
};
