/*
 * Reconciles the stored page collections with the published editions model that the manager holds
 * for one application. Each edition in the model's flattened list goes one of three ways. If no
 * stored collection has its GUID, a template edition is inserted. If the stored published record
 * has a different published GUID, the stored collection is deleted. Otherwise its contents are
 * loaded and the collection is recorded as downloaded. A semaphore kept in the manager under the
 * application guid counts pending completions. Any throwable raised while walking the list is
 * reported and handed to the listener as a content exception.
 */
package com.sollario.timessdk.sdk.published

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.util.PublishedEditionsListener
import java.util.concurrent.Semaphore

class UpdateDownloadedEditionsListener(
    private val listener: PublishedEditionsListener?,
    private val manager: PublishedEditionsManager,
    private val applicationGuid: String,
) : IContentManager.IContentListListener<List<PageCollection>> {
    override fun deliverContent(content: List<PageCollection>?) {
        try {
            // A missing model for this application guid goes to the else branch, where the
            // listener receives null instead of a model.
            val model = manager.mPublishedEditions[applicationGuid]
            if(model!=null) {
                model.flattenedList?.run {
                    // One permit per edition, and each finished edition takes one. When none
                    // remain, every edition has reported. For example, with 3 editions the permits
                    // go 3→2→1→0, and the third completion notifies the listener. With no
                    // edition the list is null, and the listener is notified at once below.
                    val semaphore = Semaphore(size)
                    // The callbacks look the semaphore up again by application guid when they
                    // fire. If this method runs again for the same guid, the map entry is
                    // replaced, and late callbacks from the earlier pass then take permits from
                    // the newer semaphore.
                    manager.mLoadSemaphore[applicationGuid] = semaphore
                    forEach { edition ->
                        val existingCollection =
                            content?.find {
                                // Stored collections are matched by id against the edition GUID.
                                // When content is null, find is never called and every edition
                                // takes the insert path.
                                it.id == edition.editionGUID
                            }

                        if (existingCollection == null) {
                            //Not stored yet, insert a template edition for it
                            val template = TemplateEdition()
                            template.id = edition.editionGUID
                            template.url = edition.editionLink
                            // The template's key is set to the same edition link as its url.
                            template.key = template.url
                            template.pageType = "template"

                            SdkManagerInstance.getInstance()?.readerManager?.contentManager?.insertEdition(
                                template,
                                object :
                                    IContentManager.IContentListener<PageCollection> {
                                    override fun deliverContent(collection: PageCollection?) {
                                        val manageSemaphore = manager.mLoadSemaphore[applicationGuid]
                                        manageSemaphore?.run {
                                            // Each completed insert takes one permit, and the zero
                                            // check right after it decides whether this was the
                                            // last edition.
                                            manageSemaphore.acquire()
                                            if (manageSemaphore.availablePermits() == 0) {
                                                //Complete
                                                listener?.publishedEditionsObtained(model)
                                            }
                                        }
                                    }

                                    // A failure is forwarded without taking a permit, so this
                                    // edition never lowers the completion count.
                                    override fun failed(ce: ContentException?) {
                                        listener?.failed(ce)
                                    }
                                })
                        } else {
                            //Stored published edition is keyed by edition guid and publication date
                            val loadContent =
                                manager.loadPublishedEdition(("${existingCollection.editionGuid}${(existingCollection as? TemplateEdition)?.epochPubDate}"))
                            // Deletion happens only when a stored record exists and its published
                            // GUID differs. A missing record falls through to the load branch.
                            if (loadContent != null && loadContent.publishedGUID != edition.publishedGUID) {
                                //Remove the outdated edition
                                val existEdition =
                                    existingCollection as PageCollection
                                // No permit is taken in this branch. The listener, the model and
                                // the guid are handed to DeleteEditionListener instead.
                                manager.deleteEdition(
                                    manager.mReaderManager.applicationContext,
                                    existEdition,
                                    DeleteEditionListener(
                                        manager,
                                        applicationGuid,
                                        listener,
                                        model
                                    )
                                )
                            } else {
                                // The callback's argument is ignored. The collection is recorded
                                // under the edition's published GUID, and a null GUID skips the
                                // record but still takes a permit.
                                manager.loadPublishedEditionContents(edition) { _ ->
                                    //Add to active list
                                    edition.publishedGUID?.run {
                                        manager.mDownloadedEditions?.put(
                                            this,
                                            existingCollection
                                        )
                                    }

                                    val manageSemaphore =
                                        manager.mLoadSemaphore[applicationGuid]
                                    manageSemaphore?.run {
                                        manageSemaphore.acquire()
                                        if (manageSemaphore.availablePermits() == 0) {
                                            //Complete
                                            listener?.publishedEditionsObtained(model)
                                        }
                                    }
                                }
                            }
                        }
                    }
                } ?: listener?.publishedEditionsObtained(model)
            }else{
                listener?.publishedEditionsObtained(null)
            }
        } catch (e: Throwable) {
            // The throwable is wrapped with reason EXCEPTION and the manager's tag, reported
            // globally, then passed to the listener.
            val ce = ContentException(ContentException.Reason.EXCEPTION, manager.mTag, e)
            ReaderManager.reportError(ce)
            listener?.failed(ce)
        }
    }

    /**
     * A failure to load the stored list goes straight to the listener.
     */
    override fun failed(ce: ContentException?) {
        listener?.failed(ce)
    }

}
