/*
 * Holds a tree of EntityDefInfo nodes under one root, plus a Hashtable index from UniqueId to node
 * and the collaborators passed to the constructor. resolve is the entry point. It looks a node up
 * by id through findNode. When there is none, it creates a node with root as parent and indexes it
 * through putNode. It then marks the node resolved, using the resolver the EntityBroker returns
 * for the method name. findChild and findResolvedChild search the tree depth first, and reset
 * tears down both the index and the tree.
 */
package com.zalbenix.xml.entityresolvers;

import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.utils.InterruptableTarget;
import com.zalbenix.utils.UniqueId;
import com.zalbenix.utils.debug.DebugLog;

import java.awt.Frame;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Keeps the tree of entity definitions and an index of them by unique id
 */
class EntityResolverBase
{

  private static final int debugLevel = DebugLog.registerSource("Entities", 3);
  EntityDefInfo root = new EntityDefInfo();
  /**
   * Index from UniqueId to EntityDefInfo: filled by putNode, read by findNode and set to null by
   * reset.
   */
  Hashtable nodes = new Hashtable();
  PropertiesSource propertiesSource;
  Frame frame;
  ResourcesSource resourcesSource;
  InterruptableTarget utils;
  /**
   * Supplies the resolver object that resolve passes to setResolved, looked up by method name.
   */
  EntityBroker converter;

  /**
   * Only stores the collaborators; root and nodes come from the field initializers, so a new
   * instance starts with an empty root and an empty index.
   */
  protected EntityResolverBase( PropertiesSource _propertiesSource,
                                Frame _frame,
                                ResourcesSource _resourcesSource,
                                InterruptableTarget _utils,
                                EntityBroker _converter )
  {

    propertiesSource = _propertiesSource;
    converter = _converter;
    frame = _frame;
    resourcesSource = _resourcesSource;
    utils = _utils;
  }

  public EntityDefInfo getRoot() {
    return root;
  }

  /**
   * Empties the index, lets root clean up, then sets both nodes and root to null; the null checks
   * make a second call do nothing.
   */
  public void reset()
  {
    if ( nodes != null ) {
      Enumeration e = nodes.elements();
      while ( e.hasMoreElements() ) {
        nodes.remove( e.nextElement() );
      }
      nodes = null;
    }

    if ( root != null ) {
      root.cleanup();
    }

    root = null;
  }


    /**
     * Depth-first pre-order search below parent: each child is tested before its own subtree, so
     * the first match in that order is returned, or null when nothing matches. The public id comes
     * second in this signature, but matches receives the system id first.
     */
    EntityDefInfo findChild( EntityDefInfo parent,
                             String pSystemPublic,
                             String pSystemId )
    {
        for ( int i = 0; i < parent.getChildCount(); i++ )
        {
            EntityDefInfo loopParent = (EntityDefInfo) parent.getChild( i );
            if(loopParent.matches(pSystemId,pSystemPublic))
                return loopParent;

            loopParent = findChild(loopParent,pSystemPublic,pSystemId);
            if( loopParent != null )
                return loopParent;
        }
        return null;
    }

    /**
     * Same depth-first walk as findChild but tests matchesResolved, with the system id first both
     * in this signature and in the call.
     */
    EntityDefInfo findResolvedChild( EntityDefInfo parent,
                                      String pSystemId,
                                     String pPublicId)
    {
        for ( int i = 0; i < parent.getChildCount(); i++ )
        {
            EntityDefInfo loopParent = (EntityDefInfo) parent.getChild( i );
            if(loopParent.matchesResolved(pSystemId,pPublicId))
                return loopParent;

            loopParent = findResolvedChild(loopParent,pSystemId,pPublicId);
            if( loopParent != null )
                return loopParent;
        }
        return null;
    }

    /**
     * With a null Source, findNode returns null and putNode ignores it, so a new node is created
     * and resolved on each call but never indexed. Any exception is printed and swallowed, leaving
     * the caller no sign of failure.
     */
    public void resolve(UniqueId Source,String publicId,String systemId,String method)
    {

      try
      {
        EntityDefInfo target;
        target =  (EntityDefInfo )findNode( Source );
        if( target == null)
        {
            target = new EntityDefInfo( root, publicId, systemId );
            target.setID(Source);
            putNode( Source, target );
        }

        // Runs for both new and existing nodes, so a repeated id updates the same node rather than
        // creating a second one.
        target.setResolved(systemId,null,converter.findResolverByMethod( method ),Source) ;
      } catch (Exception ex)
      {
        ex.printStackTrace();
      }

    }


    /**
     * Both lookups treat a null id as absent: findNode returns null and putNode stores nothing,
     * since Hashtable rejects null keys.
     */
    public EntityDefInfo findNode( UniqueId Source )
    {
      if( Source == null )
        return null;
      return (EntityDefInfo ) nodes.get( Source );
    }

    public void putNode( UniqueId Source, EntityDefInfo o )
    {
      if( Source == null)
        return;
      nodes.put( Source, o );
    }

}
