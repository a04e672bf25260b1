// Stand-in for the data store's (shrunk) actor message consumer; the actor only keeps it.
package datastore

interface ActorConsumer
