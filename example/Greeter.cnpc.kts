package example.greet

class Greeter {
    fun greet(name: String) = "Hello, $name!"
}

fun result() = Greeter::class
