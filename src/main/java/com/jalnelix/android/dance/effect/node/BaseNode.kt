/*
 * Base class for effect graph nodes: each node owns named input and output ports, a keyed value
 * store behind its delegated properties, and recyclers that are released on stop. The node must
 * first be attached to a NodeContext, which supplies the coroutine scope; without one, start and
 * stop return at once and executeAsync throws. executeAsync runs in that scope: it initializes the
 * node once, starts it if it is not running, then hands a FrameNode of the inputs and fresh
 * outputs to the subclass's execute. While start, stop or executeAsync runs, property reads and
 * writes go through a per-coroutine snapshot of the shared values.
 */
package com.jalnelix.android.dance.effect.node

import java.util.concurrent.ConcurrentHashMap
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.asContextElement
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

abstract class BaseNode {

    /**
     * Stays null until onAttach sets it.
     */
    protected var nodeContext: NodeContext? = null

    /**
     * initialized is set once and never cleared, but stop clears started, so a later start or
     * executeAsync runs onStart again without repeating initialization.
     */
    private var initialized = false
    private var started = false

    /**
     * LinkedHashMap keeps insertion order, so the port getters list ports in the order they were
     * added, each time as a fresh copy.
     */
    private val inputPorts = LinkedHashMap<String, NodePort<*>>()
    private val outputPorts = LinkedHashMap<String, NodePort<*>>()
    /**
     * Holds the last non-null value per key; ConcurrentHashMap cannot store null, so setValue
     * removes the key instead.
     */
    private val sharedValues = ConcurrentHashMap<String, Any>()
    /**
     * Every recycler made by addFactory lands here and is released on each stop that finds the
     * node started.
     */
    private val pendingFactories: MutableList<Recycler<*, *>> = ArrayList()
    /**
     * Non-null only inside a runWithScope block on the current coroutine.
     */
    private val scopedValues = ThreadLocal<Map<String, Any>>()

    // Default behaviour: forward every input to the output port of the same name
    protected open fun process(
        inputs: PortData,
        outputs: PortData
    ) {
        // Ports pair by name: an input named "color" is copied only if an output named "color"
        // exists and the input's value is non-null.
        getInputPorts().forEach {
            val outPort = getOutputPort<Any?>(it.name)
            if (outPort != null) {
                val value = inputs[it]
                if (value != null) {
                    outputs[outPort] = value
                }
            }
        }
    }

    fun onAttach(nodeContext: NodeContext) {
        this.nodeContext = nodeContext
        // The node is registered before the hook runs, so onContextAttached already sees it in the
        // context.
        nodeContext.addNode(this)
        onContextAttached(nodeContext)
    }

    protected open fun onContextAttached(context: NodeContext) {}

    fun <T> getInputPort(name: String): NodePort<T>? {
        // Unchecked cast: asking for the wrong T is not caught here and fails only where the value
        // is used.
        return inputPorts[name] as? NodePort<T>
    }

    fun <T> getOutputPort(name: String): NodePort<T>? {
        return outputPorts[name] as? NodePort<T>
    }

    protected fun <T> addInputPort(name: String): NodePort<T> {
        val port = NodePort<T>(name)
        // A duplicate name throws IllegalArgumentException; inputs and outputs are checked in
        // separate maps, so one name may be both an input and an output.
        require(!inputPorts.containsKey(port.name)) { "Port '${port.name}' already exists in node '${name}'" }
        inputPorts[port.name] = port
        return port
    }

    protected fun <T> addOutputPort(name: String): NodePort<T> {
        val port = NodePort<T>(name)
        require(!outputPorts.containsKey(port.name)) { "Port '${port.name}' already exists in node '${name}'" }
        outputPorts[port.name] = port
        return port
    }

    fun getInputPorts(): List<NodePort<*>> = inputPorts.values.toList()
    fun getOutputPorts(): List<NodePort<*>> = outputPorts.values.toList()
    fun getAllPorts(): List<NodePort<*>> = getInputPorts() + getOutputPorts()

    fun <T> getValue(key: String): T? {
        val current = scopedValues.get()
        // Inside a scope only the snapshot is read, so writes made to sharedValues by other
        // coroutines after the snapshot was taken are not seen.
        return if (current != null) current[key] as T? else sharedValues[key] as T?
    }

    fun setValue(key: String, value: Any?) {
        if (value != null) {
            sharedValues[key] = value
        } else {
            sharedValues.remove(key)
        }
        val current = scopedValues.get()
        if (current != null) {
            // The snapshot is the ConcurrentHashMap built in runWithScope, so the cast holds, and
            // writes made inside the block are seen by later reads in that block.
            val updated = current as MutableMap<String, Any>
            if (value != null) {
                updated[key] = value
            } else {
                updated.remove(key)
            }
        }
    }

    // Runs the block against a thread-local snapshot of the shared values, unless one is already active
    private suspend fun <T> runWithScope(block: suspend () -> T): T {
        return if (scopedValues.get() != null) {
            block()
        } else {
            // A nested call reuses the outer snapshot. The snapshot travels with the coroutine, so
            // no thread carries a stale snapshot into later work.
            val snapshot: Map<String, Any> = ConcurrentHashMap(sharedValues)
            // asContextElement installs the snapshot whenever this coroutine runs on a thread and
            // restores the thread's previous value when it suspends or finishes.
            withContext(scopedValues.asContextElement(snapshot)) {
                block()
            }
        }
    }

    private class PropertyDelegate<T>(
        private val propertyName: String?,
        private val initialValue: T,
        private val nonNull: Boolean,
        private val validator: (T) -> T
    ) : ReadWriteProperty<BaseNode, T> {

        /**
         * Fallback for reads that find nothing in the node's value store under this key.
         */
        private var value: Any? = null

        init {
            // The initial value passes the validator, and a null result on a non-null property
            // throws while the node itself is being constructed.
            value = validator(initialValue)
            if (nonNull && value == null) {
                throw NullPointerException("Property '$propertyName' cannot be null for non-nullable property")
            }
        }

        override fun getValue(thisRef: BaseNode, property: KProperty<*>): T {
            val key = getPropertyKey(property)
            val tlsValue = thisRef.getValue<Any?>(key)
            // Example: if startTime was never assigned, the store has no "startTime" key, so this
            // returns 0L from the field; after startTime = 500, both the store and the field hold
            // 500.
            val result = tlsValue ?: value
            @Suppress("UNCHECKED_CAST")
            return result as T
        }

        override fun setValue(thisRef: BaseNode, property: KProperty<*>, value: T) {
            val key = getPropertyKey(property)
            val validatedValue = validator(value)
            if (nonNull && validatedValue == null) {
                throw NullPointerException("Property '$propertyName' cannot be set to null for non-nullable property")
            }
            this.value = validatedValue
            thisRef.setValue(key, validatedValue)
        }

        private fun getPropertyKey(property: KProperty<*>): String {
            // An explicit propertyName overrides the Kotlin property name as the store key.
            return propertyName ?: property.name
        }
    }

    private fun <T> createProperty(
        initialValue: T,
        validator: (T) -> T,
        propertyName: String?,
        nonNull: Boolean
    ): ReadWriteProperty<BaseNode, T> {
        return PropertyDelegate(propertyName, initialValue, nonNull, validator)
    }

    /**
     * Leaving out initialValue passes null, so the delegate throws at construction unless the
     * validator maps it to a non-null value.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> nonNullProperty(
        propertyName: String? = null,
        initialValue: T = null as T,
        validator: (T) -> T = { it }
    ): ReadWriteProperty<BaseNode, T> {
        return createProperty(initialValue, validator, propertyName, true)
    }

    fun <T> nullableProperty(
        propertyName: String? = null,
        validator: (T?) -> T? = { it },
        initialValue: T? = null
    ): ReadWriteProperty<BaseNode, T?> {
        return createProperty(initialValue, validator, propertyName, false)
    }

    protected abstract suspend fun execute(data: FrameNode)

    open suspend fun initialize() {
        onInitialize()
    }

    protected open suspend fun onInitialize() {}

    protected open suspend fun onStart() {}

    protected open suspend fun onStop() {}

    open suspend fun onReset() {}

    suspend fun start() {
        val context = nodeContext ?: return
        withContext(context.getCoroutineScope().coroutineContext) {
            runWithScope {
                ensureInitialized()
                ensureStarted()
            }
        }
    }

    private suspend fun ensureInitialized() {
        if (!initialized) {
            // The flag is set before initialize runs, so a nested call during initialization does
            // not run it again.
            initialized = true
            initialize()
        }
    }

    // Returns true only when this call actually started the node
    private suspend fun ensureStarted(): Boolean {
        if (!started) {
            started = true
            onStart()
            return true
        }
        return false
    }

    private fun resetAndProcess(inputs: PortData, outputs: PortData) {
        if (started) {
            started = false
        }
        process(inputs, outputs)
    }

    suspend fun stop() {
        val context = nodeContext ?: return
        withContext(context.getCoroutineScope().coroutineContext) {
            runWithScope {
                // Acts only on a started node; recyclers are released before onStop runs.
                if (started) {
                    started = false
                    pendingFactories.forEach { it.release() }
                    onStop()
                }
            }
        }
    }

    /**
     * Each timing property is stored under its own name, such as "delay", so it also lives in
     * sharedValues once assigned.
     */
    var startTime: Long by nonNullProperty(initialValue = 0L)
    var endTime: Long by nonNullProperty(initialValue = Long.MAX_VALUE)
    var delay: Long by nonNullProperty(initialValue = 0L)
    var loop: Int by nonNullProperty(initialValue = 0)

    protected fun <P, R : Any> addFactory(factory: (P) -> R, release: (R) -> Unit): Recycler<P, R> {
        val recycler = Recycler(factory, release)
        // Registered here so that stop releases it.
        pendingFactories.add(recycler)
        return recycler
    }

    protected fun <P, R : Any> addSimpleFactory(factory: (P) -> R): Recycler<P, R> {
        return addFactory(factory) {}
    }

    protected fun <P> addDefaultFactory(): Recycler<P, Unit> {
        return addFactory<P, Unit>({}, {})
    }

    fun executeAsync(startTime: Long, inputs: PortData): Deferred<PortData> {
        val context = nodeContext ?: throw IllegalStateException("NodeContext not injected for $this")
        return context.getCoroutineScope().async {
            // The outputs keep the inputs' retention policy and are returned only after execute
            // has finished.
            val outputs = PortData(inputs.retentionPolicy)
            runWithScope {
                processAsync(startTime, inputs, outputs, context)
            }
            outputs
        }
    }

    private suspend fun processAsync(
        startTime: Long,
        inputs: PortData,
        outputs: PortData,
        context: NodeContext
    ) {
        // 初始化一次性资源
        ensureInitialized()

        // 开始一次性资源
        ensureStarted()

        // Carries the caller's startTime, not the startTime property.
        val frameNode = FrameNode(startTime, inputs, outputs, context)
        execute(frameNode)
    }
}
